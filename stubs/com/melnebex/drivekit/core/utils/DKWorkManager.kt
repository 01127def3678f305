/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core.utils

import androidx.work.WorkManager
import com.melnebex.drivekit.core.DriveKit

/**
 * DriveKit's way to androidx.work's WorkManager.
 */
object DKWorkManager {
    fun get(): WorkManager = WorkManager.getInstance(checkNotNull(DriveKit.application) { "DriveKit not initialized" })
}
