/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core

import android.content.Context
import android.content.SharedPreferences

/**
 * DriveKit's own preferences, readable once DriveKit is initialized.
 */
object DriveKitSharedPreferencesUtils {
    internal fun preferences(): SharedPreferences? =
        DriveKit.application?.getSharedPreferences("drivekit_preferences", Context.MODE_PRIVATE)

    /**
     * The value under key, or 0 where it is unset.
     */
    fun getLong(key: String): Long = preferences()?.getLong(key, 0L) ?: 0L
}
