package com.meltaro.sdk

import android.app.Application
import android.content.Context
import com.meltaro.sdk.classes.MeltaroConfiguration
import com.meltaro.sdk.classes.MeltaroOperationCallback
import com.meltaro.sdk.classes.MeltaroSettingsCallback
import com.meltaro.sdk.classes.MeltaroTripNotification

/**
 * The public API of the Meltaro SDK. Results reach the callbacks, mostly on the main thread.
 */
interface MeltaroSDK {
    /**
     * The SDK's version name, e.g. "3.0.2".
     */
    fun getBuildVersion(): String

    /**
     * Registers the driver with the Meltaro backend and sets up the telematics SDKs it enables.
     */
    fun setup(
        context: Context,
        meltaroConfiguration: MeltaroConfiguration,
        meltaroTripNotification: MeltaroTripNotification,
        meltaroOperationCallback: MeltaroOperationCallback?
    )

    /**
     * Closes any open period and disconnects the telematics SDKs.
     */
    fun teardown(context: Context, meltaroOperationCallback: MeltaroOperationCallback?)

    /**
     * Deletes the SDK's stored data; fails until the SDK is torn down.
     */
    fun wipeOut(context: Context, meltaroOperationCallback: MeltaroOperationCallback?)

    /**
     * Starts insurance period 1, closing any open period.
     */
    fun startDriveWithPeriod1(context: Context, trackingId: String, meltaroOperationCallback: MeltaroOperationCallback?)

    /**
     * Starts insurance period 2, closing any open period.
     */
    fun startDriveWithPeriod2(context: Context, trackingId: String, meltaroOperationCallback: MeltaroOperationCallback?)

    /**
     * Starts insurance period 3, closing any open period.
     */
    fun startDriveWithPeriod3(context: Context, trackingId: String, meltaroOperationCallback: MeltaroOperationCallback?)

    /**
     * Closes the open period and syncs the closed periods to the backend.
     */
    fun stopPeriod(context: Context, meltaroOperationCallback: MeltaroOperationCallback?)

    /**
     * The device settings that keep the SDK from recording.
     */
    fun getMeltaroSettings(context: Context, meltaroSettingsCallback: MeltaroSettingsCallback)

    /**
     * Initializes the telematics SDKs; call it from Application.onCreate, before setup.
     */
    fun initialize(application: Application)
}
