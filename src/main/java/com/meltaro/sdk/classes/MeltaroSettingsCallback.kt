package com.meltaro.sdk.classes

/**
 * Receives the settings that keep the SDK from recording; an empty list means none.
 */
fun interface MeltaroSettingsCallback {
    /**
     * Also a fun interface, so a lambda can be passed.
     */
    fun onComplete(settings: List<MeltaroSettingError>)
}
