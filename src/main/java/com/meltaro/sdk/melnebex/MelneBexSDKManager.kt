/*
 * Bridges the Meltaro SDK calls to the DriveKit trip recorder and keeps a local record of
 * insurance periods. Each period gets a random id and, together with a tracking id and a period
 * number, is written into DriveKit trip metadata. A matching row goes into the SDKDB table through
 * InsurancePeriodInfoDao. When a period ends, its oldest open row is stamped with an end time and
 * all ended rows are sent by InsurancePeriodInfoAPI, then deleted on success. The in-memory
 * current period fields are shared by the public calls and the DriveKit listener callbacks, which
 * apply them when the recorder goes INACTIVE.
 */
package com.meltaro.sdk.melnebex

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.core.driver.UpdateUserIdStatus
import com.melnebex.drivekit.core.driver.deletion.DeleteAccountStatus
import com.melnebex.drivekit.core.networking.DriveKitListener
import com.melnebex.drivekit.core.networking.RequestError
import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis
import com.melnebex.drivekit.tripanalysis.TripListener
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingCanceledState
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingConfirmedState
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingFinishedState
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingStartedState
import com.melnebex.drivekit.tripanalysis.service.recorder.State
import com.melnebex.drivekit.tripanalysis.utils.TripResult
import com.meltaro.sdk.R
import com.meltaro.sdk.TelematicsSDKManager
import com.meltaro.sdk.classes.MeltaroConfiguration
import com.meltaro.sdk.classes.MeltaroErrorCode
import com.meltaro.sdk.classes.MeltaroOperationCallback
import com.meltaro.sdk.classes.MeltaroOperationResult
import com.meltaro.sdk.classes.MeltaroSettingsCallback
import com.meltaro.sdk.classes.MeltaroTripNotification
import com.meltaro.sdk.insuranceperiod.InsurancePeriodInfo
import com.meltaro.sdk.insuranceperiod.InsurancePeriodInfoAPI
import com.meltaro.sdk.insuranceperiod.InsurancePeriodInfoDao
import com.meltaro.sdk.setup.SetupStore
import com.meltaro.sdk.utilities.MeltaroSDKLogger
import com.meltaro.sdk.utilities.NetworkResponse
import com.meltaro.sdk.utilities.SDKDB

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Registered as both a TripListener and a DriveKitListener, so setup and teardown results often
 * arrive later through onConnected, onAuthenticationError or sdkStateChanged rather than from the
 * calling method.
 */
internal class MelneBexSDKManager(context: Context) : TelematicsSDKManager, TripListener,
    DriveKitListener {
    /**
     * Set only when tearDown has to stop a running trip, so that the next INACTIVE state finishes
     * the teardown by resetting DriveKit and reporting success; it is cleared there.
     */
    private var isSDKTornDown = false
    /**
     * Keys under which values are written into DriveKit trip metadata; the period keys are also
     * read back to detect a repeated start request.
     */
    private val deviceIdKey = "device_id"
    private val periodIdKey = "fm_period_id"
    private val insurancePeriodKey = "insurance_period"
    /**
     * Values stored under insurancePeriodKey, one for each startDriveWithPeriodN entry point.
     */
    private val insurancePeriod1 = "1"
    private val insurancePeriod2 = "2"
    private val insurancePeriod3 = "3"
    private val trackingIdKey = "tracking_id"

    // Coroutine scope for period sync operations
    private val periodSyncCoroutineScope = CoroutineScope(Dispatchers.IO + Job())
    /**
     * Serialises syncTripMetaData runs, so a second sync reads the table only after the first has
     * deleted the rows it sent and the same rows are not uploaded twice.
     */
    private val periodSyncMutex = Mutex()

    /**
     * The single pending callback for setup or teardown; a newer call overwrites an older one, and
     * it is nulled once onConnected, onAuthenticationError or the teardown INACTIVE path has
     * answered it.
     */
    private var currentMeltaroOperationCallback: MeltaroOperationCallback? = null

    /**
     * Describe the period that is currently open; all three are null when no period is open, and
     * they are what the INACTIVE handler writes into trip metadata.
     */
    private var currentPeriodId: String? = null
    private var currentTrackingId: String? = null
    private var currentInsurancePeriod: String? = null

    init {
        val db = SDKDB.getDatabase(context)
        val insurancePeriodInfoDao = db.insurancePeriodInfoDao()
        // Blocks the constructing thread on the database read so the current period is known
        // before any other method runs; when no open row exists, all three fields stay null.
        val oldestPeriod = runBlocking {
            insurancePeriodInfoDao.getOldestInsurancePeriodInfoWithoutEndTimeStamp()
        }
        currentPeriodId = oldestPeriod?.fmPeriodId
        currentTrackingId = oldestPeriod?.trackingId
        currentInsurancePeriod = oldestPeriod?.insurancePeriod

        // Listeners are registered here and again in setup, so callbacks can reach this instance
        // before setup is called.
        DriveKitTripAnalysis.addTripListener(this)
        DriveKit.addDriveKitListener(this)
    }

    override fun setup(
        context: Context,
        sdkKey: String,
        meltaroConfiguration: MeltaroConfiguration,
        meltaroTripNotification: MeltaroTripNotification,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        MeltaroSDKLogger.debug("Setting up MelneBex SDK with driverId: ${meltaroConfiguration.driverId}")
        // Fails early and posts the failure on the main thread, like every other result in this
        // class, so callers always get their callback on the main looper.
        if (!DriveKit.isInitialized()) {
            Handler(Looper.getMainLooper()).post {
                MeltaroSDKLogger.debug("MelneBex SDK not initialized")
                meltaroOperationCallback?.onCompletion(
                    MeltaroOperationResult.Failure(
                        MeltaroErrorCode.SDK_NOT_SETUP,
                        context.getString(R.string.sdk_not_initialized)
                    )
                )
            }
            return
        }

        DriveKitTripAnalysis.addTripListener(this)
        DriveKit.addDriveKitListener(this)
        DriveKit.setApiKey(sdkKey)
        // The stop timeout is pushed to the largest int value, so trips are ended by the explicit
        // stopTrip calls in this class rather than by that timeout.
        DriveKitTripAnalysis.setStopTimeOut(Integer.MAX_VALUE)

        //Notifications
        DriveKitTripAnalysis.setTripNotification(meltaroTripNotification.getMelneBexTripNotification())

        // Store device identifier
        val deviceId = SetupStore().getDeviceIdentifier(context)
        // The device identifier is written into trip metadata on every setup, independently of any
        // period.
        DriveKitTripAnalysis.updateTripMetaData(deviceIdKey, deviceId)

        // A period restored from the database in init means a drive was in progress before the
        // process restarted, so recording is resumed right away; with no period, auto start stays
        // off until a startDriveWithPeriodN call.
        if (!currentPeriodId.isNullOrEmpty()) {
            MeltaroSDKLogger.debug("Trip already ongoing with periodId: $currentPeriodId")
            // There is an ongoing trip set auto start to true
            DriveKitTripAnalysis.activateAutoStart(true)
            if (!DriveKitTripAnalysis.isTripRunning()) {
                // Trip not running, start it immediately
                DriveKitTripAnalysis.startTrip()
                MeltaroSDKLogger.debug("Trip started automatically with periodId: ${DriveKitTripAnalysis.getTripMetaData()?.get(periodIdKey)}")
            }
        } else {
            MeltaroSDKLogger.debug("No trip ongoing setting auto start to false")
            //No ongoing trip disable auto start
            DriveKitTripAnalysis.activateAutoStart(false)
        }

        // check whether or not the userId is already taken in the SDK
        if (DriveKit.isUserConnected() &&
            DriveKit.getConfig().userId == meltaroConfiguration.driverId &&
            DriveKit.getConfig().apiKey == sdkKey
        ) {
            // Same connected user and same key means there is nothing to change, so success is
            // posted immediately and no callback is kept.
            MeltaroSDKLogger.debug("MelneBex SDK already setup for the driverId ${meltaroConfiguration.driverId}")
            Handler(Looper.getMainLooper()).post {
                MeltaroSDKLogger.debug("MeltaroOperationResult called from MelneBex")
                meltaroOperationCallback?.onCompletion(MeltaroOperationResult.Success)
            }
            return
        }

        // The callback is stored before setUserId because the result comes back asynchronously
        // through onConnected or onAuthenticationError.
        this.currentMeltaroOperationCallback = meltaroOperationCallback

        DriveKit.setUserId(meltaroConfiguration.driverId)
    }

    /**
     * Closes the open period, then disconnects DriveKit either immediately or, if a trip is still
     * recording, after the recorder reports INACTIVE.
     */
    override fun tearDown(
        context: Context,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        MeltaroSDKLogger.debug("Tearing down MelneBex SDK")
        // Already disconnected counts as success, so repeated teardown calls are harmless.
        if (!DriveKit.isUserConnected()) {
            MeltaroSDKLogger.debug("MelneBex SDK is already disconnected")
            Handler(Looper.getMainLooper()).post {
                meltaroOperationCallback?.onCompletion(MeltaroOperationResult.Success)
            }
            return
        }

        // Must run before the current fields are cleared; it stamps the oldest open row with an
        // end time and starts an upload of all ended rows.
        updateAndSyncPreviousTripMetaData(context)

        // The period is closed above, so no later setup or trip is tagged with it.
        currentPeriodId = null
        currentTrackingId = null
        currentInsurancePeriod = null

        // Because the current fields were nulled just above, these writes store null for all three
        // period keys.
        if (!DriveKitTripAnalysis.isTripRunning()) {
            // With no trip running, there is no INACTIVE event to clear the metadata
            DriveKitTripAnalysis.updateTripMetaData(periodIdKey, currentPeriodId)
            DriveKitTripAnalysis.updateTripMetaData(trackingIdKey, currentTrackingId)
            DriveKitTripAnalysis.updateTripMetaData(insurancePeriodKey, currentInsurancePeriod)
            // Disconnect the SDK immediately
            DriveKit.reset()
            MeltaroSDKLogger.debug("MelneBex SDK disconnected")
            Handler(Looper.getMainLooper()).post {
                MeltaroSDKLogger.debug("MeltaroOperationResult called from MelneBex")
                meltaroOperationCallback?.onCompletion(MeltaroOperationResult.Success)
            }
            return
        }

        // Flag and callback are set before stopTrip so the INACTIVE handler can complete the
        // teardown; with currentPeriodId already null, that handler will not restart a trip.
        isSDKTornDown = true
        currentMeltaroOperationCallback = meltaroOperationCallback
        DriveKitTripAnalysis.stopTrip()
        MeltaroSDKLogger.debug("Trip stopped on teardown")
        DriveKitTripAnalysis.activateAutoStart(false)
        MeltaroSDKLogger.debug("Auto start deactivated on teardown")
    }

    /**
     * Requires a completed teardown; while a user is still connected, the call fails with
     * MELTARO_SDK_NOT_TORN_DOWN and nothing is deleted.
     */
    override fun wipeOut(context: Context, meltaroOperationCallback: MeltaroOperationCallback?) {
        // Data can only be wiped once DriveKit is disconnected
        if (DriveKit.isUserConnected()) {
            Handler(Looper.getMainLooper()).post {
                meltaroOperationCallback?.onCompletion(
                    MeltaroOperationResult.Failure(
                        MeltaroErrorCode.MELTARO_SDK_NOT_TORN_DOWN,
                        "Meltaro SDK not torn down"
                    )
                )
            }
            return
        }

        MeltaroSDKLogger.debug("Wiping out MelneBex SDK data")
        // Wipe out all DB data
        // Success is reported once the tables are cleared, so a caller that sets up right away
        // keeps its new rows.
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on the IO dispatcher in a new scope, and the success callback is posted only
            // after clearAllTables returns.
            SDKDB.getDatabase(context).clearAllTables()
            Handler(Looper.getMainLooper()).post {
                meltaroOperationCallback?.onCompletion(MeltaroOperationResult.Success)
            }
        }
    }

    /**
     * All three startDriveWithPeriodN methods differ only in the period value passed on.
     */
    override fun startDriveWithPeriod1(
        context: Context,
        trackingId: String,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        MeltaroSDKLogger.debug("Starting drive with insurance period 1 and trackingId: $trackingId")
        startTripInInsurancePeriod(
            context,
            insurancePeriod1,
            trackingId,
            meltaroOperationCallback
        )
    }

    override fun startDriveWithPeriod2(
        context: Context,
        trackingId: String,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        MeltaroSDKLogger.debug("Starting drive with insurance period 2 and trackingId: $trackingId")
        startTripInInsurancePeriod(
            context,
            insurancePeriod2,
            trackingId,
            meltaroOperationCallback
        )
    }

    override fun startDriveWithPeriod3(
        context: Context,
        trackingId: String,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        MeltaroSDKLogger.debug("Starting drive with insurance period 3 and trackingId: $trackingId")
        startTripInInsurancePeriod(
            context,
            insurancePeriod3,
            trackingId,
            meltaroOperationCallback
        )
    }

    /**
     * Opens a new period with a fresh random id, writing it to metadata and starting a trip at
     * once if idle, or stopping the running trip so the INACTIVE handler restarts it with the new
     * values. Example: period 1 with tracking T1 is recording and period 2 with T2 is requested;
     * metadata still holds 1 and T1, so the check passes, period 1's row is closed and synced, the
     * trip stops, a row for period 2 is inserted, and on INACTIVE the metadata becomes the new id,
     * T2 and 2.
     */
    private fun startTripInInsurancePeriod(
        context: Context,
        insurancePeriod: String,
        trackingId: String,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        MeltaroSDKLogger.debug("Starting trip in insurance period: $insurancePeriod with trackingId: $trackingId")

        // Check if the user is connected to the SDK
        if (!DriveKit.isUserConnected()) {
            // Period calls require a connected user, which only a successful setup provides.
            MeltaroSDKLogger.debug("User not connected")
            Handler(Looper.getMainLooper()).post {
                meltaroOperationCallback?.onCompletion(
                    MeltaroOperationResult.Failure(
                        MeltaroErrorCode.SDK_NOT_SETUP,
                        "Meltaro SDK not setup"
                    )
                )
            }
            return
        }

        // Check if the trip is already started
        if (
            DriveKitTripAnalysis.getTripMetaData()?.get(insurancePeriodKey) == insurancePeriod &&
            DriveKitTripAnalysis.getTripMetaData()?.get(trackingIdKey) == trackingId
        ) {
            // Only an exact match of both period number and tracking id is rejected; a different
            // tracking id in the same period number starts a new period.
            MeltaroSDKLogger.debug("Trip already started with insurance period: $insurancePeriod and trackingId: $trackingId")
            Handler(Looper.getMainLooper()).post {
                meltaroOperationCallback?.onCompletion(
                    MeltaroOperationResult.Failure(
                        MeltaroErrorCode.MELTARO_SDK_ERROR,
                        "Trip already started"
                    )
                )
            }
            return
        }

        // Set the values for the new period
        currentPeriodId = UUID.randomUUID().toString()
        currentTrackingId = trackingId
        currentInsurancePeriod = insurancePeriod
        // Idle recorder: metadata must be written before startTrip so the new trip carries the new
        // period values.
        if (!DriveKitTripAnalysis.isTripRunning()) {
            // Start the auto start again which was disabled on stop trip or stop period, we also start a trip immediately
            DriveKitTripAnalysis.activateAutoStart(true)
            DriveKitTripAnalysis.updateTripMetaData(periodIdKey, currentPeriodId)
            DriveKitTripAnalysis.updateTripMetaData(trackingIdKey, currentTrackingId)
            DriveKitTripAnalysis.updateTripMetaData(insurancePeriodKey, currentInsurancePeriod)
            DriveKitTripAnalysis.startTrip()
            MeltaroSDKLogger.debug("New trip started with periodId: ${DriveKitTripAnalysis.getTripMetaData()?.get(periodIdKey)}")
        } else {
            // Running recorder: the previous period is closed before the new row is inserted
            // below, so the oldest-open lookup picks the old row and not the new one.
            updateAndSyncPreviousTripMetaData(context)
            // stop the running trip and update the trip metadata
            DriveKitTripAnalysis.stopTrip()
            MeltaroSDKLogger.debug("Previous trip stopped")
        }

        // Inserted after either branch, with the current time as its start timestamp.
        storeTripMetaData(context, currentPeriodId, currentTrackingId, currentInsurancePeriod)

        Handler(Looper.getMainLooper()).post {
            meltaroOperationCallback?.onCompletion(MeltaroOperationResult.Success)
        }
    }

    /**
     * Ends the open period without starting another: clears the current fields, stops recording,
     * turns off auto start, then closes and syncs the open row.
     */
    override fun stopPeriod(
        context: Context,
        meltaroOperationCallback: MeltaroOperationCallback?
    ) {
        MeltaroSDKLogger.debug("Stopping current period")
        if (!DriveKit.isUserConnected()) {
            MeltaroSDKLogger.debug("User not connected")
            Handler(Looper.getMainLooper()).post {
                meltaroOperationCallback?.onCompletion(
                    MeltaroOperationResult.Failure(
                        MeltaroErrorCode.SDK_NOT_SETUP,
                        "Meltaro SDK not setup"
                    )
                )
            }
            return
        }

        // reset all the current values, used for updating trip metadata
        currentPeriodId = null
        currentTrackingId = null
        currentInsurancePeriod = null

        // Only when no trip is running are the null values written here directly, since no
        // INACTIVE transition will follow.
        if (!DriveKitTripAnalysis.isTripRunning()) {
            DriveKitTripAnalysis.updateTripMetaData(periodIdKey, currentPeriodId)
            DriveKitTripAnalysis.updateTripMetaData(trackingIdKey, currentTrackingId)
            DriveKitTripAnalysis.updateTripMetaData(insurancePeriodKey, currentInsurancePeriod)
            MeltaroSDKLogger.debug("In stop period trip metadata updated with periodId: $currentPeriodId, trackingId: $currentTrackingId, insurancePeriod: $currentInsurancePeriod")
        }

        DriveKitTripAnalysis.stopTrip()
        MeltaroSDKLogger.debug("Trip stopped")
        DriveKitTripAnalysis.activateAutoStart(false)
        MeltaroSDKLogger.debug("Auto start deactivated")
        // Closing the row after stopping the trip stamps the period with the stop time.
        updateAndSyncPreviousTripMetaData(context)

        Handler(Looper.getMainLooper()).post {
            meltaroOperationCallback?.onCompletion(MeltaroOperationResult.Success)
        }
    }

    override fun getMeltaroSettings(
        context: Context,
        meltaroSettingsCallback: MeltaroSettingsCallback
    ) {
        MeltaroSDKLogger.debug("Getting Meltaro settings")
        // The settings are gathered on the calling thread; only the callback is posted to the main
        // thread.
        val settings = MelneBexPermissionsManager.getMelneBexSettings(context)
        Handler(Looper.getMainLooper()).post {
            meltaroSettingsCallback.onComplete(settings)
        }
    }

    /**
     * Persists a new period row; a null periodId stores nothing, and runBlocking holds the caller
     * until the insert finishes.
     */
    private fun storeTripMetaData(
        context: Context,
        periodId: String?,
        trackingId: String?,
        insurancePeriod: String?
    ) {
        MeltaroSDKLogger.debug("Storing trip metadata with periodId: $periodId, trackingId: $trackingId, insurancePeriod: $insurancePeriod")
        if (periodId == null) return
        val db = SDKDB.getDatabase(context)
        val dao = db.insurancePeriodInfoDao()

        runBlocking {
            createNewTripEntry(
                periodId,
                context,
                trackingId,
                insurancePeriod,
                dao
            )
        }
    }

    /**
     * Stamps only the single oldest open period with the current time, then always starts a sync,
     * which also retries ended rows left by earlier failed uploads.
     */
    private fun updateAndSyncPreviousTripMetaData(context: Context) {
        val db = SDKDB.getDatabase(context)
        val insurancePeriodInfoDao = db.insurancePeriodInfoDao()
        val oldestPeriodWithoutEndTimestamp = runBlocking {
            insurancePeriodInfoDao.getOldestInsurancePeriodInfoWithoutEndTimeStamp()
        }
        // First try to update the oldest period without an end timestamp
        oldestPeriodWithoutEndTimestamp?.fmPeriodId?.let {
            // Blocking here makes the end timestamp visible before syncTripMetaData reads ended
            // rows.
            MeltaroSDKLogger.debug("Updating and syncing trip metadata with periodId: $it")
            runBlocking {
                insurancePeriodInfoDao.updateEndTimeStamp(it, System.currentTimeMillis())
            }

            MeltaroSDKLogger.debug("Trip updated with end timestamp for periodId: $it")
        }
        // The sync runs in the background, so this method returns before any upload has finished.
        syncTripMetaData(context)
    }

    private fun syncTripMetaData(context: Context) {
        MeltaroSDKLogger.debug("Syncing trip metadata")
        // Runs on the IO dispatcher of a scope owned by this instance, so the calling thread is
        // not blocked.
        periodSyncCoroutineScope.launch {
            periodSyncMutex.withLock {
                val db = SDKDB.getDatabase(context)
                val insurancePeriodInfoDao = db.insurancePeriodInfoDao()
                val completePeriods =
                    insurancePeriodInfoDao.getAllInsurancePeriodsInfoWithEndTimeStamp()
                if (completePeriods.isNotEmpty()) {
                    // The company key read from SetupStore is passed to the upload, with an empty
                    // string used when no company info is stored.
                    val fmSdkKey = SetupStore().getCompanyInfo(context)?.fmSdkKey ?: ""
                    val api = InsurancePeriodInfoAPI()
                    when (api.sync(context, completePeriods, fmSdkKey)) {
                        is NetworkResponse.Success -> {
                            // Only the ids that were actually sent are deleted, so a row ended
                            // during the upload stays for the next sync.
                            val periodIdsToDelete =
                                completePeriods.map { it.fmPeriodId }
                            insurancePeriodInfoDao.deleteInsurancePeriods(periodIdsToDelete)
                            MeltaroSDKLogger.debug("Trip metadata synced and deleted from local storage")
                        }

                        else -> {
                            // Failed uploads leave the rows in the table, so the next close or
                            // stop sends them again.
                            MeltaroSDKLogger.debug("Failed to sync trip metadata")
                        }
                    }
                } else {
                    MeltaroSDKLogger.debug("No trip metadata to sync")
                }
            }
        }
    }

    /**
     * Builds an InsurancePeriodInfo from the given ids and the stored user info, turning each null
     * into an empty string, and inserts it. The end timestamp starts at 0 and is set later only by
     * updateEndTimeStamp.
     */
    suspend fun createNewTripEntry(
        periodId: String?,
        context: Context,
        trackingId: String?,
        insurancePeriod: String?,
        insurancePeriodInfoDao: InsurancePeriodInfoDao
    ) {
        val userInfo = SetupStore().getUserInfo(context)
        val periodInfo = InsurancePeriodInfo(
            fmPeriodId = periodId ?: "",
            tripStartTimestamp = System.currentTimeMillis(),
            tripEndTimestamp = 0L,
            loginToken = userInfo?.loginToken ?: "",
            driverId = userInfo?.userId ?: "",
            trackingId = trackingId ?: "",
            insurancePeriod = insurancePeriod ?: ""
        )
        MeltaroSDKLogger.debug("New trip entry created with periodId: $periodId")
        insurancePeriodInfoDao.insertInsurancePeriod(periodInfo)
    }

    // MelneBex TripListener implementation
    override fun sdkStateChanged(state: State) {
        // Only INACTIVE is acted on; it is the point where a stopped trip has ended and new
        // metadata can be applied to the next trip.
        super.sdkStateChanged(state)
        MeltaroSDKLogger.debug("Trip state changed to $state")
        // Example: after startDriveWithPeriod2 stops a running trip, currentPeriodId holds the new
        // id, so this branch writes it and starts a new trip; after stopPeriod or tearDown, the
        // fields are null, so null is written and no trip is started.
        when (state) {
            State.INACTIVE -> {
                // Save new metadata to the trip
                DriveKitTripAnalysis.updateTripMetaData(periodIdKey, currentPeriodId)
                DriveKitTripAnalysis.updateTripMetaData(trackingIdKey, currentTrackingId)
                DriveKitTripAnalysis.updateTripMetaData(insurancePeriodKey, currentInsurancePeriod)
                MeltaroSDKLogger.debug("Trip metadata updated with periodId: $currentPeriodId, trackingId: $currentTrackingId, insurancePeriod: $currentInsurancePeriod")
                if (!currentPeriodId.isNullOrEmpty()) {
                    // Trip can be restarted
                    DriveKitTripAnalysis.activateAutoStart(true)
                    DriveKitTripAnalysis.startTrip()
                    MeltaroSDKLogger.debug("New trip started with periodId: $currentPeriodId")
                }

                // Trip was stopped because SDK tear down was called
                if (isSDKTornDown) {
                    // The flag is cleared before the reset so a later INACTIVE from an ordinary
                    // stop does not repeat the teardown.
                    isSDKTornDown = false
                    DriveKit.reset()
                    MeltaroSDKLogger.debug("DriveKit reset called")
                    Handler(Looper.getMainLooper()).post {
                        MeltaroSDKLogger.debug("MeltaroOperationResult called from MelneBex")
                        currentMeltaroOperationCallback?.onCompletion(MeltaroOperationResult.Success)
                        currentMeltaroOperationCallback = null
                    }
                }
            }

            else -> {
                // Ignore other states
            }
        }
    }

    // MelneBex DriveKitListener implementation
    override fun onAccountDeleted(status: DeleteAccountStatus) {
        MeltaroSDKLogger.debug("Account deleted with status $status")
    }

    /**
     * Fails the pending setup or teardown callback; if none is stored, the error is only logged.
     */
    override fun onAuthenticationError(errorType: RequestError) {
        MeltaroSDKLogger.debug("Authentication error with error type $errorType")
        // Maps DriveKit request errors onto Meltaro codes. The pending setup or teardown
        // callback gets this failure once and is then dropped.
        val meltaroErrorCode = when (errorType) {
            RequestError.UNAUTHENTICATED -> MeltaroErrorCode.SDK_KEY_NOT_FOUND
            RequestError.NO_NETWORK -> MeltaroErrorCode.NETWORK_NOT_AVAILABLE
            RequestError.FORBIDDEN, RequestError.SERVER_ERROR, RequestError.CLIENT_ERROR, RequestError.UNKNOWN_ERROR -> MeltaroErrorCode.MELTARO_SDK_ERROR
            RequestError.LIMIT_REACHED -> MeltaroErrorCode.FLEET_SIZE_LIMIT_EXCEEDED
        }
        // Reading and nulling the callback both happen inside the posted block, so they run in
        // order with the other main-thread completions.
        Handler(Looper.getMainLooper()).post {
            currentMeltaroOperationCallback?.onCompletion(
                MeltaroOperationResult.Failure(
                    meltaroErrorCode,
                    errorType.toString()
                )
            )
            currentMeltaroOperationCallback = null
        }
    }

    /**
     * Completes a pending setup with success, then asks DriveKit to check for trips that need to
     * be posted again.
     */
    override fun onConnected() {
        MeltaroSDKLogger.debug("MelneBex SDK connected")
        Handler(Looper.getMainLooper()).post {
            currentMeltaroOperationCallback?.onCompletion(MeltaroOperationResult.Success)
            currentMeltaroOperationCallback = null
        }
        DriveKitTripAnalysis.checkTripToRepost()
    }

    override fun onDisconnected() {
        MeltaroSDKLogger.debug("MelneBex SDK disconnected")
    }

    override fun userIdUpdateStatus(status: UpdateUserIdStatus, userId: String?) {
        MeltaroSDKLogger.debug("User id update status $status")
    }

    /**
     * These recording callbacks only call the default implementation and log; they do not change
     * period state.
     */
    override fun tripRecordingStarted(state: DKTripRecordingStartedState) {
        super.tripRecordingStarted(state)
        MeltaroSDKLogger.debug("Trip recording started with state with tripID: ${state.localTripId}")
    }

    override fun tripRecordingFinished(state: DKTripRecordingFinishedState) {
        super.tripRecordingFinished(state)
        MeltaroSDKLogger.debug("Trip recording finished with state with tripID: ${state.localTripId}")
    }

    override fun tripRecordingConfirmed(state: DKTripRecordingConfirmedState) {
        super.tripRecordingConfirmed(state)
        MeltaroSDKLogger.debug("Trip recording confirmed with state with tripID: ${state.localTripId}")
    }

    override fun tripRecordingCanceled(state: DKTripRecordingCanceledState) {
        super.tripRecordingCanceled(state)
        MeltaroSDKLogger.debug("Trip recording canceled with state with tripID: ${state.localTripId}")
    }

    override fun tripFinished(result: TripResult) {
        super.tripFinished(result)
        MeltaroSDKLogger.debug("Trip finished with result with tripResult $result")
    }

}
