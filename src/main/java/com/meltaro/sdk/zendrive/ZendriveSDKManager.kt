/*
 * Forwards each provider call to the matching static method of the Zendrive SDK. It logs a debug
 * line first and wraps the optional operation or settings callback with the Convertor objects. It
 * holds no fields, so every call works only with the context and arguments it is given.
 */
package com.meltaro.sdk.zendrive

import android.content.Context
import com.meltaro.sdk.TelematicsSDKManager
import com.meltaro.sdk.classes.MeltaroConfiguration
import com.meltaro.sdk.classes.MeltaroOperationCallback
import com.meltaro.sdk.classes.MeltaroOperationCallbackConvertor
import com.meltaro.sdk.classes.MeltaroSettingsCallback
import com.meltaro.sdk.classes.MeltaroSettingsCallbackConvertor
import com.meltaro.sdk.classes.MeltaroTripNotification
import com.meltaro.sdk.utilities.MeltaroSDKLogger
import com.zendrive.sdk.Zendrive

/**
 * The Zendrive path: each call goes to the Zendrive SDK, and its answer is posted to the main
 * looper as a Meltaro result.
 */
internal class ZendriveSDKManager : TelematicsSDKManager {

    override fun setup(
        context: Context,
        sdkKey: String,
        meltaroConfiguration: MeltaroConfiguration,
        meltaroTripNotification: MeltaroTripNotification,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        MeltaroSDKLogger.debug("Setting up Zendrive SDK with driverId: ${meltaroConfiguration.driverId}")
        // The key is set on the configuration before returnZendriveObject is called on it, so the
        // converted configuration is built after the key is in place.
        meltaroConfiguration.setZendriveSDKKey(sdkKey)
        // The Convertor turns the optional callback into Zendrive's callback type, and each
        // operation below uses the same conversion.
        Zendrive.setup(context, meltaroConfiguration.returnZendriveObject(),
            MeltaroOperationCallbackConvertor.toZendriveObject(meltaroOperationCallback))
    }

    override fun tearDown(context: Context, meltaroOperationCallback: MeltaroOperationCallback?) {
        MeltaroSDKLogger.debug("Tearing down Zendrive SDK")
        Zendrive.teardown(context, MeltaroOperationCallbackConvertor.toZendriveObject(meltaroOperationCallback))
    }

    /**
     * The public API says wiping out fails until the SDK is torn down, so callers run tearDown
     * first.
     */
    override fun wipeOut(context: Context, meltaroOperationCallback: MeltaroOperationCallback?) {
        MeltaroSDKLogger.debug("Wiping out Zendrive SDK data")
        Zendrive.wipeOut(context, MeltaroOperationCallbackConvertor.toZendriveObject(meltaroOperationCallback))
    }

    /**
     * trackingId reaches Zendrive unchanged, and the app creates a fresh one for every start.
     */
    override fun startDriveWithPeriod1(context: Context, trackingId: String, meltaroOperationCallback: MeltaroOperationCallback?) {
        MeltaroSDKLogger.debug("Starting Zendrive drive with insurance period 1 and trackingId: $trackingId")
        // Periods 1, 2 and 3 each go to their own Zendrive call; only the period number in the
        // method and the log line differs.
        Zendrive.startDriveWithPeriod1(context, trackingId,
            MeltaroOperationCallbackConvertor.toZendriveObject(meltaroOperationCallback))
    }

    override fun startDriveWithPeriod2(context: Context, trackingId: String, meltaroOperationCallback: MeltaroOperationCallback?) {
        MeltaroSDKLogger.debug("Starting Zendrive drive with insurance period 2 and trackingId: $trackingId")
        Zendrive.startDriveWithPeriod2(context, trackingId,
            MeltaroOperationCallbackConvertor.toZendriveObject(meltaroOperationCallback))
    }

    override fun startDriveWithPeriod3(context: Context, trackingId: String, meltaroOperationCallback: MeltaroOperationCallback?) {
        MeltaroSDKLogger.debug("Starting Zendrive drive with insurance period 3 and trackingId: $trackingId")
        Zendrive.startDriveWithPeriod3(context, trackingId,
            MeltaroOperationCallbackConvertor.toZendriveObject(meltaroOperationCallback))
    }

    override fun stopPeriod(context: Context, meltaroOperationCallback: MeltaroOperationCallback?) {
        MeltaroSDKLogger.debug("Stopping Zendrive period")
        Zendrive.stopPeriod(context, MeltaroOperationCallbackConvertor.toZendriveObject(meltaroOperationCallback))
    }

    /**
     * The settings callback goes through its own Convertor, so Zendrive's settings answer reaches
     * it as a list of Meltaro setting errors.
     */
    override fun getMeltaroSettings(context: Context, meltaroSettingsCallback: MeltaroSettingsCallback) {
        MeltaroSDKLogger.debug("Getting Zendrive settings")
        Zendrive.getZendriveSettings(context, MeltaroSettingsCallbackConvertor.toZendriveObject(meltaroSettingsCallback))
    }
}
