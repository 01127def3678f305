package com.meltaro.sdk.prefs

import com.meltaro.sdk.classes.MeltaroTripNotification

/**
 * Settings that the SDK keeps for the running process.
 */
internal class MeltaroPreferences {
    /**
     * The trip notification of the last setup.
     */
    var meltaroTripNotification: MeltaroTripNotification? = null
        private set

    fun store(meltaroTripNotification: MeltaroTripNotification) {
        this.meltaroTripNotification = meltaroTripNotification
    }
}
