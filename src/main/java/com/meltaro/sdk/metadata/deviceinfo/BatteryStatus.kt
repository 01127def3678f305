/*
 * Holds whether the battery is charging or full, and its percentage.
 */
package com.meltaro.sdk.metadata.deviceinfo

data class BatteryStatus(
    val batteryChargingStatus: Boolean,
    val batteryLevel: Int
)
