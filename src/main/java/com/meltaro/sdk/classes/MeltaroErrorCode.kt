/*
 * Defines the public error codes and converts them in three ways: from the driving library's error
 * enum, to integer codes, and back from integers. The library conversion keeps six codes distinct
 * and folds every other code into MELTARO_SDK_ERROR. Only four entries have an integer form, and
 * they are matched by value in toErrorCode and fromMeltaroSetupApi. Some public codes, such as
 * SDK_KEY_NOT_FOUND, can come only from the integer path.
 */
package com.meltaro.sdk.classes

import com.zendrive.sdk.ZendriveErrorCode

/**
 * Public list of error codes returned by the public SDK
 */
enum class MeltaroErrorCode {
    INVALID_DRIVER_ID,
    SDK_NOT_SETUP,
    INVALID_TRACKING_ID,
    NETWORK_NOT_AVAILABLE,
    MELTARO_SDK_ERROR,
    MELTARO_SDK_NOT_TORN_DOWN,
    INVALID_DRIVER_NAME,
    SDK_KEY_NOT_FOUND,
    FLEET_SIZE_LIMIT_EXCEEDED,
    DRIVER_DELETED,
    ACCOUNT_NOT_PROVISIONED;

    /**
     * Only four entries get their own number. Every other entry returns -1, so INVALID_DRIVER_ID
     * goes to -1 and then to MELTARO_SDK_ERROR, and its identity is lost on a round trip.
     */
    internal fun toErrorCode(): Int {
        return when(this){
            // These numbers must stay in step with fromMeltaroSetupApi so the two conversions
            // round-trip.
            NETWORK_NOT_AVAILABLE -> 1000
            SDK_KEY_NOT_FOUND -> 1001
            FLEET_SIZE_LIMIT_EXCEEDED -> 1002
            DRIVER_DELETED -> 1003
            else -> -1
        }
    }

    /**
     * The companion has the name Convertor, so its functions can be called as
     * MeltaroErrorCode.fromZendriveObject or MeltaroErrorCode.Convertor.fromZendriveObject. Both
     * functions are internal to the module.
     */
    companion object Convertor {
        internal fun fromZendriveObject(zendriveObject: ZendriveErrorCode): MeltaroErrorCode {
            // The when has no else branch, so it compiles only while it lists every
            // ZendriveErrorCode entry. Any entry the library adds needs a branch here.
            return when(zendriveObject) {
                // Most underlying codes collapse to the generic MELTARO_SDK_ERROR; only network,
                // driver id, setup, tracking id and not-torn-down keep a specific code.
                ZendriveErrorCode.INVALID_SDK_KEY -> MELTARO_SDK_ERROR

                ZendriveErrorCode.ZENDRIVE_SDK_ERROR -> MELTARO_SDK_ERROR

                ZendriveErrorCode.ZENDRIVE_SDK_NOT_TORN_DOWN -> MELTARO_SDK_NOT_TORN_DOWN

                ZendriveErrorCode.NETWORK_NOT_AVAILABLE -> NETWORK_NOT_AVAILABLE

                ZendriveErrorCode.INVALID_DRIVER_ID -> INVALID_DRIVER_ID

                ZendriveErrorCode.SDK_NOT_SETUP -> SDK_NOT_SETUP

                ZendriveErrorCode.INVALID_TRACKING_ID -> INVALID_TRACKING_ID

                ZendriveErrorCode.ANDROID_VERSION_NOT_SUPPORTED -> MELTARO_SDK_ERROR

                ZendriveErrorCode.GOOGLE_PLAY_SERVICES_UNAVAILABLE -> MELTARO_SDK_ERROR

                ZendriveErrorCode.GOOGLE_PLAY_SERVICES_UPDATE_REQUIRED -> MELTARO_SDK_ERROR

                ZendriveErrorCode.ZENDRIVE_SDK_SETUP_IN_PROGRESS -> MELTARO_SDK_ERROR

                ZendriveErrorCode.ZENDRIVE_SDK_TEAR_DOWN_IN_PROGRESS -> MELTARO_SDK_ERROR

                ZendriveErrorCode.NO_MANUAL_DRIVE -> MELTARO_SDK_ERROR

                ZendriveErrorCode.LOCATION_ACCURACY_NOT_AVAILABLE -> MELTARO_SDK_ERROR

                ZendriveErrorCode.REGION_SWITCH_ERROR -> MELTARO_SDK_ERROR

                ZendriveErrorCode.MOCK_ACCIDENT_ERROR -> MELTARO_SDK_ERROR

                // A deprovisioned user also gets the generic code, not DRIVER_DELETED. In this
                // code, DRIVER_DELETED comes only from integer 1003 in fromMeltaroSetupApi.
                ZendriveErrorCode.USER_DEPROVISIONED -> MELTARO_SDK_ERROR

                ZendriveErrorCode.UNSUPPORTED_OPERATION -> MELTARO_SDK_ERROR

                ZendriveErrorCode.ZENDRIVE_DEBUG_UPLOAD_ERROR -> MELTARO_SDK_ERROR

                ZendriveErrorCode.ZENDRIVE_CONFIGURATION_ERROR -> MELTARO_SDK_ERROR

                ZendriveErrorCode.UNSUPPORTED_VEHICLE_TYPE -> MELTARO_SDK_ERROR

                ZendriveErrorCode.NOTIFICATION_PROVIDER_ERROR -> MELTARO_SDK_ERROR

                ZendriveErrorCode.GOOGLE_AND_HUAWEI_MOBILE_SERVICES_UNAVAILABLE -> MELTARO_SDK_ERROR

                ZendriveErrorCode.HUAWEI_MOBILE_SERVICES_UPDATE_REQUIRED -> MELTARO_SDK_ERROR

                ZendriveErrorCode.INVALID_VALUE_FOR_TRIP_PARAMETER -> MELTARO_SDK_ERROR

                ZendriveErrorCode.UNSUPPORTED_DEVICE -> MELTARO_SDK_ERROR

                ZendriveErrorCode.REGION_UNSUPPORTED -> MELTARO_SDK_ERROR

                ZendriveErrorCode.LOCATION_PERMISSION_DENIED -> MELTARO_SDK_ERROR

                ZendriveErrorCode.INVALID_SESSION_ID -> MELTARO_SDK_ERROR

                ZendriveErrorCode.ACCIDENT_DETECTION_NOT_AVAILABLE_FOR_DEVICE -> MELTARO_SDK_ERROR

                ZendriveErrorCode.ACCIDENT_DETECTION_NOT_AVAILABLE_FOR_APPLICATION -> MELTARO_SDK_ERROR
            }
        }

        /**
         * Inverse of toErrorCode for 1000 to 1003; any other number, including -1, becomes
         * MELTARO_SDK_ERROR rather than failing.
         */
        internal fun fromMeltaroSetupApi(errorCode: Int): MeltaroErrorCode {
            // Example: 1002 gives FLEET_SIZE_LIMIT_EXCEEDED, while 0 or 1004 give
            // MELTARO_SDK_ERROR.
            return when(errorCode) {
                1000 -> NETWORK_NOT_AVAILABLE

                1001 -> SDK_KEY_NOT_FOUND

                1002 -> FLEET_SIZE_LIMIT_EXCEEDED

                1003 -> DRIVER_DELETED

                else -> MELTARO_SDK_ERROR
            }
        }
    }
}
