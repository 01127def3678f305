/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core.networking

import com.melnebex.drivekit.core.driver.UpdateUserIdStatus
import com.melnebex.drivekit.core.driver.deletion.DeleteAccountStatus

/**
 * Hears of the user's connection to DriveKit.
 */
interface DriveKitListener {
    fun onConnected()

    fun onDisconnected()

    fun onAuthenticationError(errorType: RequestError)

    fun onAccountDeleted(status: DeleteAccountStatus)

    fun userIdUpdateStatus(status: UpdateUserIdStatus, userId: String?)
}
