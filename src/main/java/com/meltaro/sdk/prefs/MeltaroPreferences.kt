package com.meltaro.sdk.prefs

import com.meltaro.sdk.classes.MeltaroTripNotification

/**
 * Settings that the SDK keeps for the running process.
 */
internal class MeltaroPreferences {
    /**
     * The trip notification of the last setup.
     */
    private var meltaroTripNotification: MeltaroTripNotification? = null

    /**
     * Held only in memory: a new process starts with no notification.
     */
    fun store(meltaroTripNotification: MeltaroTripNotification) {
        this.meltaroTripNotification = meltaroTripNotification
    }
}
