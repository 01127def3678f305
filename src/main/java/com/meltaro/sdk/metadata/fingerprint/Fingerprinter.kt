package com.meltaro.sdk.metadata.fingerprint

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/**
 * Finds a stable id for the device.
 */
internal class Fingerprinter(private val context: Context) {
    /**
     * Only V_6 exists, so the when in getDeviceId needs no else branch.
     */
    enum class Version {
        /**
         * The device's Settings.Secure.ANDROID_ID.
         */
        V_6
    }

    /**
     * Gives the id to callback on the calling thread, without waiting for the main looper.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceId(version: Version, callback: (DeviceIdResult) -> Unit) {
        val deviceId = when (version) {
            Version.V_6 -> Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }
        // A missing ANDROID_ID becomes "", so callers never get null.
        callback(DeviceIdResult(deviceId ?: ""))
    }
}
