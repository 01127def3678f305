/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core.access

import com.melnebex.drivekit.core.DriveKit

/**
 * Access to features is granted to a connected user.
 */
object DriveKitAccess {
    @Suppress("UNUSED_PARAMETER")
    fun hasAccess(type: AccessType): Boolean = DriveKit.isUserConnected()
}
