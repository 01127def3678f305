/*
 * Holds the notification settings a caller chooses (title, text, icon, tap intent, id and channel)
 * and copies them onto a DriveKit TripNotification when getMelneBexTripNotification is called.
 * Because the fields are read only at that moment, they can be changed at any point before the
 * conversion.
 */
package com.meltaro.sdk.classes

import android.app.PendingIntent

import com.melnebex.drivekit.tripanalysis.entity.TripNotification

/**
 * Wraps the DriveKit TripNotification so callers set Meltaro defaults; the channel and id fields
 * can be changed before conversion.
 */
class MeltaroTripNotification (val title: String, val content: String, val iconId: Int) {
    var contentIntent: PendingIntent? = null
    var notificationId: Int = 75100
    var channelId: String = "meltaro_sdk_notification_channel"
    var channelName: String = "Meltaro SDK Notifications"
    var channelDescription: String = "Meltaro SDK notifications Channel"

    /**
     * Each call builds a new TripNotification, so later changes to these fields do not alter one
     * already returned.
     */
    internal fun getMelneBexTripNotification(): TripNotification {
        return  TripNotification(title, content, iconId).apply {
            this.channelId = this@MeltaroTripNotification.channelId
            this.channelName = this@MeltaroTripNotification.channelName
            this.contentIntent = this@MeltaroTripNotification.contentIntent
            this.notificationId = this@MeltaroTripNotification.notificationId
        }
    }

}
