/*
 * Implements the MeltaroSDK entry points by running each call as a task on one background executor
 * and passing it on to up to two telematics provider managers, Zendrive and MelneBex. setup
 * validates the driver data, calls the setup API, and then sets up or tears down each manager
 * according to which providers the response enables. teardown, wipeOut, the drive calls and the
 * settings call first rebuild any missing manager from the provider state held by SetupStore, then
 * forward to whichever managers exist. When both exist, MelneBex receives the caller's callback
 * and Zendrive gets null, so the caller sees one completion. When neither exists, most operations
 * report a result directly.
 */
package com.meltaro.sdk

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis
import com.melnebex.drivekit.tripanalysis.entity.TripNotification
import com.meltaro.sdk.classes.MeltaroConfiguration
import com.meltaro.sdk.classes.MeltaroErrorCode
import com.meltaro.sdk.classes.MeltaroOperationCallback
import com.meltaro.sdk.classes.MeltaroOperationResult
import com.meltaro.sdk.classes.MeltaroSettingsCallback
import com.meltaro.sdk.classes.MeltaroTripNotification
import com.meltaro.sdk.melnebex.MelneBexSDKManager
import com.meltaro.sdk.metadata.DeviceInfoManager
import com.meltaro.sdk.metadata.appinfo.AndroidAppInfoRepository
import com.meltaro.sdk.prefs.MeltaroPreferences
import com.meltaro.sdk.setup.SetupAPI
import com.meltaro.sdk.setup.SetupRequest
import com.meltaro.sdk.setup.SetupStore
import com.meltaro.sdk.utilities.MeltaroSDKLogger
import com.meltaro.sdk.utilities.NetworkResponse
import com.meltaro.sdk.zendrive.ZendriveSDKManager
import java.util.concurrent.ScheduledThreadPoolExecutor

internal class MeltaroSDKImpl: MeltaroSDK {
    /**
     * Both fields are set and cleared only inside tasks on internalExecutor, so the single worker
     * thread keeps their reads and writes in order. A null field means that provider is not active
     * in this instance.
     */
    private var zendriveSDKManager: TelematicsSDKManager? = null
    private var melneBexSDKManager: TelematicsSDKManager? = null
    /**
     * Created on first use. setup stores the trip notification here only after the response shows
     * at least one enabled provider.
     */
    private val meltaroPreferences: MeltaroPreferences by lazy {
        MeltaroPreferences()
    }
    /**
     * One core thread, so queued tasks run one at a time in submission order. A task that calls
     * teardown, such as a failed validation, only queues that teardown behind itself.
     */
    private val internalExecutor: ScheduledThreadPoolExecutor by lazy {
        ScheduledThreadPoolExecutor(1)
    }

    override fun getBuildVersion(): String {
        return AndroidAppInfoRepository.SDK_VERSION_NAME
    }

    @Synchronized
    override fun setup(
        context: Context,
        meltaroConfiguration: MeltaroConfiguration,
        meltaroTripNotification: MeltaroTripNotification,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        internalExecutor.execute {
            MeltaroSDKLogger.debug("FMSDK setup called")

            // Validation failures are posted to the main looper, so the callback runs on the main
            // thread. The check itself also queues a teardown with no callback.
            if (isInvalidDriverId(meltaroConfiguration.driverId, context)) {
                Handler(Looper.getMainLooper()).post {
                    meltaroOperationCallback?.onCompletion(
                        MeltaroOperationResult.Failure(
                            MeltaroErrorCode.INVALID_DRIVER_ID,
                            context.getString(R.string.driver_id_invalid_message)
                        )
                    )
                }
                return@execute
            }
            if (isInvalidDriverName(meltaroConfiguration.meltaroDriverAttributes.firstName,
                    meltaroConfiguration.meltaroDriverAttributes.lastName, context)) {
                Handler(Looper.getMainLooper()).post {
                    meltaroOperationCallback?.onCompletion(
                        MeltaroOperationResult.Failure(
                            MeltaroErrorCode.INVALID_DRIVER_NAME,
                            context.getString(R.string.driver_name_invalid_message)
                        )
                    )
                }
                return@execute
            }
            // The same SetupStore instance is handed to both DeviceInfoManager and SetupAPI, and
            // the device id is sent as the metadata key.
            val setupStore = SetupStore()
            val deviceInfoManager = DeviceInfoManager(context, setupStore)
            val appInfoPayload = deviceInfoManager.createAppInfoPayload()
            val metadataKey = deviceInfoManager.getDeviceId()
            val setupRequest = SetupRequest.Convertor.fromMeltaroConfiguration(
                context,
                meltaroConfiguration,
                appInfoPayload,
                metadataKey
            )
            // The call returns its NetworkResponse directly, so this task waits here for the setup
            // API before it touches any manager.
            val setupResponse = SetupAPI().setup(context, setupRequest, meltaroConfiguration.sdkKey, setupStore)

            // The failure is posted first. handleMeltaroError then queues a teardown for certain
            // codes, and that teardown runs only after this task ends.
            if (setupResponse is NetworkResponse.Error) {
                Handler(Looper.getMainLooper()).post {
                    meltaroOperationCallback?.onCompletion(
                        MeltaroOperationResult.Failure(
                            MeltaroErrorCode.fromMeltaroSetupApi(setupResponse.errorCode),
                            setupResponse.message
                        )
                    )
                }
                handleMeltaroError(setupResponse.errorCode, context)
                return@execute
            } else if (setupResponse is NetworkResponse.Success) {
                val setupResponseObj = setupResponse.data
                // A missing provider entry counts as disabled, so a response with neither entry
                // ends in accountNotProvisioned.
                val isMelneBexEnabled = setupResponseObj.telematicsProviders.melneBex?.enabled ?: false
                val isZendriveEnabled = setupResponseObj.telematicsProviders.zendrive?.enabled ?: false

                if (!isMelneBexEnabled && !isZendriveEnabled) {
                    accountNotProvisioned(meltaroOperationCallback, context)
                    return@execute
                }

                // Stored only after the provisioning check, so an unprovisioned account never
                // stores the notification.
                meltaroPreferences.store(meltaroTripNotification)

                // The manager is created here whatever the flag says. When Zendrive is disabled,
                // the else branch below tears it down and clears the field again.
                if (zendriveSDKManager == null) {
                    zendriveSDKManager = ZendriveSDKManager()
                }
                // Set Zendrive lib
                MeltaroSDKLogger.debug("Zendrive SDK is enabled : $isZendriveEnabled")
                // The elvis branch runs when the chain yields null, for example when the zendrive
                // entry or its sdkKey is missing. The value returned by the manager's setup is not
                // checked here.
                if (isZendriveEnabled) {
                    setupResponseObj.telematicsProviders.zendrive?.let {
                        it.sdkKey?.let { zendriveSDKKey ->
                            if (zendriveSDKManager == null) {
                                zendriveSDKManager = ZendriveSDKManager()
                            }
                            // When MelneBex is also enabled, Zendrive gets no callback and
                            // MelneBex's setup reports the result, so the caller gets a single
                            // completion.
                            zendriveSDKManager?.setup(context,
                                zendriveSDKKey,
                                meltaroConfiguration,
                                meltaroTripNotification,
                                if (isMelneBexEnabled) null else meltaroOperationCallback
                            )
                        }
                    } ?: kotlin.run {
                        accountNotProvisioned(meltaroOperationCallback, context)
                        // Returning here skips the MelneBex block entirely, including its
                        // teardown.
                        return@execute
                    }
                } else {
                    MeltaroSDKLogger.debug("Zendrive SDK is disabled, tearing down the SDK")
                    // Teardown gets no callback, so disabling a provider is never reported to the
                    // caller. Clearing the field makes later operations skip Zendrive until
                    // initTSPManagers creates it again from stored state.
                    zendriveSDKManager?.tearDown(context, null)
                    zendriveSDKManager = null
                }
                // Created before the flag check, like the Zendrive manager. MelneBex setup always
                // gets the caller's callback unchanged, so it reports the outcome whenever
                // MelneBex is enabled.
                if (melneBexSDKManager == null) {
                    melneBexSDKManager = MelneBexSDKManager(context)
                }
                MeltaroSDKLogger.debug("MelneBex SDK is enabled : $isMelneBexEnabled")
                /** Setup MelneBex lib **/
                if (isMelneBexEnabled) {
                    setupResponseObj.telematicsProviders.melneBex?.let {
                        it.sdkKey?.let { melneBexSdkKey ->
                            melneBexSDKManager?.setup(context, melneBexSdkKey, meltaroConfiguration,
                                meltaroTripNotification, meltaroOperationCallback)
                        }
                    } ?: kotlin.run {
                        // Same missing-entry or missing-sdkKey case as for Zendrive. By this point
                        // the Zendrive setup may already have been started.
                        accountNotProvisioned(meltaroOperationCallback, context)
                        return@execute
                    }
                } else {
                    MeltaroSDKLogger.debug("MelneBex SDK is disabled, tearing down the SDK")
                    melneBexSDKManager?.tearDown(context, null)
                    melneBexSDKManager = null
                }
            }
        }
    }

    /**
     * Not synchronized, unlike setup; the executor alone orders it against other calls. The
     * manager fields stay set after this call, so a later operation still forwards to them.
     */
    override fun teardown(
        context: Context,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        internalExecutor.execute {
            MeltaroSDKLogger.debug("FMSDK teardown called")
            /**
             * Below called method will set zendriveSDKManager, melneBexSDKManager variables
             * if setup has been done before
             */
            initTSPManagers(context)
            /**
             * Call teardown on both Zendrive and MelneBex sdk if neither of them is found in local variables
             */
            if (melneBexSDKManager == null && zendriveSDKManager == null) {
                // With no stored provider, both SDKs are still torn down so that leftover state
                // from either is cleared. Only the MelneBex teardown reports to the caller.
                MelneBexSDKManager(context).tearDown(context, meltaroOperationCallback)
                // The fresh ZendriveSDKManager gets a null callback because the MelneBex teardown
                // above already reports to the caller. The fields stay null here, so the two calls
                // below do nothing in this case.
                ZendriveSDKManager().tearDown(context, null)
            }
            // When both providers are active, only MelneBex gets the caller's callback, so the
            // caller receives one completion instead of two.
            melneBexSDKManager?.tearDown(context, meltaroOperationCallback)
            zendriveSDKManager?.tearDown(context,
                if (melneBexSDKManager != null) null else meltaroOperationCallback
            )
        }
    }

    /**
     * With no managers, success is reported straight away on the executor thread rather than
     * posted to the main looper, unlike the validation failures in setup.
     */
    override fun wipeOut(
        context: Context,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        internalExecutor.execute {
            MeltaroSDKLogger.debug("FMSDK wipeOut called")
            initTSPManagers(context)

            // MelneBex reports when present. Zendrive reports only when MelneBex is absent.
            melneBexSDKManager?.wipeOut(context, meltaroOperationCallback)
            zendriveSDKManager?.wipeOut(context,
                if (melneBexSDKManager == null ) meltaroOperationCallback else null
            )
            if (melneBexSDKManager == null && zendriveSDKManager == null) {
                meltaroOperationCallback?.onCompletion(MeltaroOperationResult.Success)
            }
        }
    }

    /**
     * The tracking id check runs after initTSPManagers, so managers may be created even when the
     * call is then rejected.
     */
    override fun startDriveWithPeriod1(
        context: Context,
        trackingId: String,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        internalExecutor.execute {
            MeltaroSDKLogger.debug("FMSDK startDriveWithPeriod1 called")
            initTSPManagers(context)

            if (isInvalidTrackingId(trackingId, context)) {
                Handler(Looper.getMainLooper()).post {
                    meltaroOperationCallback?.onCompletion(
                        MeltaroOperationResult.Failure(
                            MeltaroErrorCode.INVALID_TRACKING_ID,
                            context.getString(R.string.tracking_id_invalid_message)
                        )
                    )
                }
                return@execute
            }

            // When both managers exist, MelneBex reports the result and Zendrive gets a null
            // callback. The same split applies to every operation below.
            melneBexSDKManager?.startDriveWithPeriod1(context, trackingId, meltaroOperationCallback)
            zendriveSDKManager?.startDriveWithPeriod1(context,
                trackingId,
                if (melneBexSDKManager == null) meltaroOperationCallback else null
            )
            // Both fields are null here only when neither an earlier setup nor the stored provider
            // state produced a manager. This failure is delivered on the executor thread, not
            // posted to the main looper.
            if (melneBexSDKManager == null && zendriveSDKManager == null) {
                meltaroOperationCallback?.onCompletion(
                    MeltaroOperationResult.Failure(
                        MeltaroErrorCode.SDK_NOT_SETUP,
                        "Meltaro SDK not setup"
                    )
                )
            }
        }
    }

    /**
     * Same flow as startDriveWithPeriod1: validate the tracking id, forward with one reporting
     * manager, and fail with SDK_NOT_SETUP when no manager exists.
     */
    override fun startDriveWithPeriod2(
        context: Context,
        trackingId: String,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        internalExecutor.execute {
            MeltaroSDKLogger.debug("FMSDK startDriveWithPeriod2 called")
            initTSPManagers(context)

            if (isInvalidTrackingId(trackingId, context)) {
                Handler(Looper.getMainLooper()).post {
                    meltaroOperationCallback?.onCompletion(
                        MeltaroOperationResult.Failure(
                            MeltaroErrorCode.INVALID_TRACKING_ID,
                            context.getString(R.string.tracking_id_invalid_message)
                        )
                    )
                }
                return@execute
            }

            melneBexSDKManager?.startDriveWithPeriod2(context, trackingId, meltaroOperationCallback)
            zendriveSDKManager?.startDriveWithPeriod2(context,
                trackingId,
                if (melneBexSDKManager == null) meltaroOperationCallback else null
            )
            if (melneBexSDKManager == null && zendriveSDKManager == null) {
                meltaroOperationCallback?.onCompletion(
                    MeltaroOperationResult.Failure(
                        MeltaroErrorCode.SDK_NOT_SETUP,
                        "Meltaro SDK not setup"
                    )
                )
            }
        }
    }

    /**
     * Same pattern as the other two drive starts, forwarding to startDriveWithPeriod3 on each
     * manager.
     */
    override fun startDriveWithPeriod3(
        context: Context,
        trackingId: String,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        internalExecutor.execute {
            MeltaroSDKLogger.debug("FMSDK startDriveWithPeriod3 called")
            initTSPManagers(context)

            if (isInvalidTrackingId(trackingId, context)) {
                Handler(Looper.getMainLooper()).post {
                    meltaroOperationCallback?.onCompletion(
                        MeltaroOperationResult.Failure(
                            MeltaroErrorCode.INVALID_TRACKING_ID,
                            context.getString(R.string.tracking_id_invalid_message)
                        )
                    )
                }
                return@execute
            }

            melneBexSDKManager?.startDriveWithPeriod3(context, trackingId, meltaroOperationCallback)
            zendriveSDKManager?.startDriveWithPeriod3(
                context, trackingId,
                if (melneBexSDKManager == null) meltaroOperationCallback else null)
            if (melneBexSDKManager == null && zendriveSDKManager == null) {
                meltaroOperationCallback?.onCompletion(
                    MeltaroOperationResult.Failure(
                        MeltaroErrorCode.SDK_NOT_SETUP,
                        "Meltaro SDK not setup"
                    )
                )
            }
        }
    }

    /**
     * No tracking id is taken, so nothing is validated. The same single-callback split and
     * SDK_NOT_SETUP fallback apply.
     */
    override fun stopPeriod(
        context: Context,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        internalExecutor.execute {
            MeltaroSDKLogger.debug("FMSDK stopPeriod called")
            initTSPManagers(context)
            melneBexSDKManager?.stopPeriod(context, meltaroOperationCallback)
            zendriveSDKManager?.stopPeriod(context,
                if (melneBexSDKManager == null) meltaroOperationCallback else null
            )
            if (melneBexSDKManager == null && zendriveSDKManager == null) {
                meltaroOperationCallback?.onCompletion(
                    MeltaroOperationResult.Failure(
                        MeltaroErrorCode.SDK_NOT_SETUP,
                        "Meltaro SDK not setup"
                    )
                )
            }
        }
    }

    override fun getMeltaroSettings(
        context: Context,
        meltaroSettingsCallback: MeltaroSettingsCallback
    ) {
        internalExecutor.execute {
            MeltaroSDKLogger.debug("FMSDK getMeltaroSettings called")
            initTSPManagers(context)

            melneBexSDKManager?.getMeltaroSettings(context, meltaroSettingsCallback)
            // Settings come from one provider only. Zendrive is asked only when MelneBex is
            // absent, so the callback fires exactly once.
            if (melneBexSDKManager == null) zendriveSDKManager?.getMeltaroSettings(context, meltaroSettingsCallback)
            /**
             * If melneBexSDKManager and zendriveSDKManager are both null,
             * empty data should be returned through the callback
             */
            if (melneBexSDKManager == null && zendriveSDKManager == null) {
                // An empty list stands for no settings. It is delivered directly on the executor
                // thread.
                meltaroSettingsCallback.onComplete(emptyList())
            }
        }
    }

    /**
     * Runs on the calling thread, not the executor. DriveKit and its trip analysis are initialized
     * only when DriveKit auto-init is off and DriveKit is not yet initialized, so a second call,
     * or a call with auto-init on, does nothing.
     */
    override fun initialize(application: Application) {
        if (!DriveKit.isAutoInitEnabled(application) && !DriveKit.isInitialized()) {
            DriveKit.initialize(application)
            DriveKitTripAnalysis.initialize(TripNotification("drive", "drive", 0))
        }
    }

    // region: private
    private fun accountNotProvisioned(
        meltaroOperationCallback: MeltaroOperationCallback?,
        context: Context
    ) {
        // Only reports the failure and tears nothing down, so managers from an earlier setup stay
        // as they were.
        Handler(Looper.getMainLooper()).post {
            meltaroOperationCallback?.onCompletion(
                MeltaroOperationResult.Failure(
                    MeltaroErrorCode.ACCOUNT_NOT_PROVISIONED,
                    context.getString(R.string.account_not_provisioned)
                )
            )
        }
    }

    /**
     * The rules are 1 to 50 characters and none of the listed characters. For example, "driver 7"
     * fails on the space and a 51-character id fails on length, while "driver_7" passes. On
     * failure the method also queues a teardown with no callback before returning true.
     */
    private fun isInvalidDriverId(driverId: String, context: Context): Boolean {
        val invalidCharacters = listOf(
            "?", " ",
            "&",
            "/",
            "\\",
            ";",
            "#",
            "\n"
        )

        if (driverId.isEmpty() || driverId.length > 50 || invalidCharacters.any { driverId.contains(it) }) {
            MeltaroSDKLogger.debug(context.getString(R.string.driver_id_invalid_message))
            teardown(context, null)
            return true
        }

        return false
    }

    private fun isInvalidDriverName(
        firstName: String,
        lastName: String,
        context: Context
    ): Boolean {

        // Only lengths are checked, with each name 1 to 50 characters. Spaces and other characters
        // are allowed: "Mary Ann" passes, and an empty last name fails.
        if (firstName.isEmpty() || lastName.isEmpty() || firstName.length > 50 || lastName.length > 50) {
            MeltaroSDKLogger.debug(context.getString(R.string.driver_name_invalid_message))
            teardown(context, null)
            return true
        }

        return false
    }

    /**
     * Only these three codes queue a teardown. Any other error code is reported to the caller by
     * setup and leaves the managers untouched here.
     */
    private fun handleMeltaroError(errorCode: Int, context: Context) {
        if (errorCode == MeltaroErrorCode.SDK_KEY_NOT_FOUND.toErrorCode() ||
            errorCode == MeltaroErrorCode.FLEET_SIZE_LIMIT_EXCEEDED.toErrorCode() ||
                errorCode == MeltaroErrorCode.DRIVER_DELETED.toErrorCode()) {
            MeltaroSDKLogger.debug("FMSDK teardown called because of error $errorCode")
            teardown(context, null)
        }
    }

    /**
     * Same rules as isInvalidDriverId, but a rejected tracking id is only logged and queues no
     * teardown.
     */
    private fun isInvalidTrackingId(trackingId: String, context: Context): Boolean {
        val invalidCharacters = listOf(
            "?", " ",
            "&",
            "/",
            "\\",
            ";",
            "#",
            "\n"
        )
        if (trackingId.isEmpty() || trackingId.length > 50 || invalidCharacters.any { trackingId.contains(it) }) {
            MeltaroSDKLogger.debug(context.getString(R.string.tracking_id_invalid_message))
            return true
        }
        return false
    }

    /**
     * Only creates missing managers, for providers marked enabled with a non-null sdkKey. It never
     * clears a field, so a manager that is already set stays even if the stored state now marks
     * that provider disabled or tsp is null.
     */
    private fun initTSPManagers(context: Context) {
        val setupStore  = SetupStore()
        val tsp = setupStore.getTelematicsProvider(context)
        val isMelneBexEnabled = tsp?.melneBex?.enabled ?: false
        val isZendriveEnabled = tsp?.zendrive?.enabled ?: false
        if (isMelneBexEnabled || isZendriveEnabled) {
            if (isZendriveEnabled) {
                tsp?.zendrive?.let {
                    if (it.sdkKey != null && zendriveSDKManager == null) {
                        zendriveSDKManager = ZendriveSDKManager()
                    }
                }
            }
            if (isMelneBexEnabled) {
                tsp?.melneBex?.let {
                    if (it.sdkKey != null && melneBexSDKManager == null) {
                        melneBexSDKManager = MelneBexSDKManager(context)
                    }
                }
            }
        }
    }

    // endregion
}
