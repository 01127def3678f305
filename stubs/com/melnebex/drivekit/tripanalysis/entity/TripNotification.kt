/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis.entity

import android.app.PendingIntent

/**
 * The notification shown while a trip is recorded.
 */
class TripNotification(val title: String, val content: String, val iconId: Int) {
    var channelId: String = "drivekit_trip_channel"
    var channelName: String = "Trips"
    var contentIntent: PendingIntent? = null
    var notificationId: Int = 1
}
