package com.meltaro.sdk.classes

import com.zendrive.sdk.ZendriveConfiguration
import com.zendrive.sdk.ZendriveDriveDetectionMode

/**
 * Meltaro Configuration
 * @param sdkKey: String key provided by Meltaro when onboarding
 * @param driverId: String id for the driver the sdk will track.
 * @param meltaroDriverAttributes: A collection of attributes of the driver associated with the driver id
 */
class MeltaroConfiguration(

    var sdkKey: String,
    val driverId: String,
    val meltaroDriverAttributes: MeltaroDriverAttributes) {

    /**
     * Built once from the constructor values; later changes to the public sdkKey property do not
     * reach it, only setZendriveSDKKey does.
     */
    private var zendriveConfiguration = ZendriveConfiguration(sdkKey, driverId)

    init {
        zendriveConfiguration.setDriverAttributes(meltaroDriverAttributes.toZendriveObject())
        // Insurance detection mode is always applied here and carried over when the key is
        // replaced.
        zendriveConfiguration.setDriveDetectionMode(ZendriveDriveDetectionMode.INSURANCE)
    }

    /**
     * Rebuilds the internal configuration with a different SDK key, keeping the detection mode and driver attributes
     * @param sdkKey: String key provided by Meltaro when onboarding
     */
    internal fun setZendriveSDKKey(sdkKey: String) {
        // A fresh configuration is needed because the key is fixed at construction; detection mode
        // and driver attributes are copied from the old one before it is replaced.
        ZendriveConfiguration(sdkKey, driverId)
            .also { configuration ->

                configuration.setDriveDetectionMode(zendriveConfiguration.zendriveDriveDetectionMode)

                configuration.setDriverAttributes(zendriveConfiguration.driverAttributes)
                // Swapped in only after both settings are copied, so readers never see a
                // half-built configuration.
                zendriveConfiguration = configuration
            }
    }

    /**
     * Internal method returning the configuration that will be fed to the Zendrive SDK
     */
    internal fun returnZendriveObject(): ZendriveConfiguration {
            return zendriveConfiguration
    }
}
