/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis.networking

import com.melnebex.drivekit.core.DriveKitSharedPreferencesUtils

internal const val WORK_TAGS_KEY = "work_tags"

/**
 * The tags of the work that DriveKit queued, kept in its preferences; null before DriveKit is
 * initialized.
 */
internal fun getWorkTags(): Set<String>? =
    DriveKitSharedPreferencesUtils.preferences()?.getStringSet(WORK_TAGS_KEY, emptySet())

/**
 * Forgets work tags.
 */
internal object WorkTags {
    fun remove(tag: String) {
        val preferences = DriveKitSharedPreferencesUtils.preferences() ?: return
        val tags = preferences.getStringSet(WORK_TAGS_KEY, emptySet()).orEmpty() - tag
        preferences.edit().putStringSet(WORK_TAGS_KEY, tags).apply()
    }
}
