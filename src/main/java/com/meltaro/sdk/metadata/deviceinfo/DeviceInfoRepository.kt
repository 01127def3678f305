package com.meltaro.sdk.metadata.deviceinfo

/**
 * Facts about the device the SDK runs on.
 */
interface DeviceInfoRepository {
    fun deviceManufacturer(): String

    /**
     * The time zone's offset from GMT including daylight saving, in milliseconds.
     */
    fun dstAdjGMTOffsetMillis(): Int

    /**
     * The same offset in minutes.
     */
    fun timezoneOffset(): Int

    fun deviceModel(): String

    /**
     * The Android API level, e.g. 29 for Android 10.
     */
    fun osAPIVersion(): Int

    fun platform(): String

    /**
     * Nullable, so callers must handle a missing battery status.
     */
    fun batteryStatus(): BatteryStatus?

    /**
     * The device's id, kept once it is known.
     */
    fun deviceIdentifier(): String?
}
