/*
 * Lists the device settings problems the public SDK reports, and maps each issue type from the
 * driving library onto one of them. Six library types map to the public entry of the same name.
 * GOOGLE_PLAY_SETTINGS_ERROR is renamed to GOOGLE_PLAY_SERVICES_VERSION_ERROR, and every other
 * type folds into INTERNAL_ERROR.
 */
package com.meltaro.sdk.classes

import com.zendrive.sdk.ZendriveIssueType

/**
 * List of settings that the driver must have enabled in order to run the SDK
 */
enum class MeltaroSettingError {
    LOCATION_PERMISSION_DENIED,
    ACTIVITY_RECOGNITION_PERMISSION_DENIED,
    PRECISE_LOCATION_DENIED,
    LOCATION_MODE_HIGH_ACCURACY_DENIED,
    BACKGROUND_RESTRICTION_ENABLED,
    BATTERY_OPTIMIZATION_ENABLED,
    NOTIFICATIONS_DISABLED,
    GOOGLE_PLAY_SERVICES_VERSION_ERROR,
    INTERNAL_ERROR;

    companion object Convertor {
        internal fun fromInternalObject(zendriveObject: ZendriveIssueType): MeltaroSettingError {
            // There is no else branch, so every ZendriveIssueType entry must be listed for this to
            // compile. Any new library entry needs a mapping decision here.
            return when(zendriveObject) {
                ZendriveIssueType.BATTERY_OPTIMIZATION_ENABLED -> BATTERY_OPTIMIZATION_ENABLED
                ZendriveIssueType.LOCATION_PERMISSION_DENIED -> LOCATION_PERMISSION_DENIED
                // Only the settings error is mapped here; GOOGLE_PLAY_CONNECTION_ERROR goes to
                // INTERNAL_ERROR instead.
                ZendriveIssueType.GOOGLE_PLAY_SETTINGS_ERROR -> GOOGLE_PLAY_SERVICES_VERSION_ERROR
                ZendriveIssueType.ACTIVITY_RECOGNITION_PERMISSION_DENIED -> ACTIVITY_RECOGNITION_PERMISSION_DENIED
                // Bluetooth, overlay, airplane mode, power saver, Wi-Fi scanning and similar
                // issues have no public entry. They all report INTERNAL_ERROR, so callers can't
                // tell them apart.
                ZendriveIssueType.BLUETOOTH_DISABLED -> INTERNAL_ERROR
                ZendriveIssueType.BLUETOOTH_PERMISSION_DENIED -> INTERNAL_ERROR
                ZendriveIssueType.GOOGLE_PLAY_CONNECTION_ERROR -> INTERNAL_ERROR
                ZendriveIssueType.OVERLAY_PERMISSION_DENIED -> INTERNAL_ERROR
                ZendriveIssueType.ONE_PLUS_DEEP_OPTIMIZATION -> INTERNAL_ERROR
                ZendriveIssueType.AIRPLANE_MODE_ENABLED -> INTERNAL_ERROR
                ZendriveIssueType.LOCATION_SETTINGS_ERROR -> INTERNAL_ERROR
                ZendriveIssueType.LOCATION_UNAVAILABLE_WHILE_DRIVE_RESUME  -> INTERNAL_ERROR
                ZendriveIssueType.PRECISE_LOCATION_DENIED -> PRECISE_LOCATION_DENIED
                ZendriveIssueType.LOCATION_MODE_HIGH_ACCURACY_DENIED -> LOCATION_MODE_HIGH_ACCURACY_DENIED
                ZendriveIssueType.BLE_PERMISSION_DENIED -> INTERNAL_ERROR
                ZendriveIssueType.BACKGROUND_RESTRICTION_ENABLED -> BACKGROUND_RESTRICTION_ENABLED
                ZendriveIssueType.POWER_SAVER_MODE_ENABLED -> INTERNAL_ERROR
                ZendriveIssueType.WIFI_SCANNING_DISABLED -> INTERNAL_ERROR
            }
        }
    }
}
