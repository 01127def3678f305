/*
 * Drives MeltaroSDKImpl through setup, insurance periods, teardown, wipe-out and settings checks
 * against the mock backend from SdkTestSupport. Each test queues backend responses in the order
 * the SDK will request them, then runs each call through answer. It checks the JSON the SDK sends,
 * DriveKit's connection and trip metadata, and the periods kept in the database. The flags in the
 * queued setup response decide which provider path runs. Requests that a test does not inspect are
 * taken off the queue first, so syncedPeriods reads the sync request.
 */
package com.meltaro.sdk

import android.Manifest
import android.os.Looper
import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis
import com.meltaro.sdk.classes.MeltaroConfiguration
import com.meltaro.sdk.classes.MeltaroDriverAttributes
import com.meltaro.sdk.classes.MeltaroErrorCode
import com.meltaro.sdk.classes.MeltaroOperationResult
import com.meltaro.sdk.classes.MeltaroOperationResult.Failure
import com.meltaro.sdk.classes.MeltaroSettingError
import com.meltaro.sdk.classes.MeltaroTripNotification
import com.meltaro.sdk.setup.SetupStore
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MeltaroSDKTest : SdkTestSupport() {
    /**
     * Typed as the MeltaroSDK interface, so the tests go through the public calls.
     */
    private val sdk: MeltaroSDK = MeltaroSDKImpl()
    private val notification = MeltaroTripNotification("Drive", "Recording", android.R.drawable.ic_menu_mylocation)

    /**
     * The defaults are valid input, and the invalid-input test overrides one field at a time.
     */
    private fun configuration(driverId: String = "driver-1", firstName: String = "Ada") =
        MeltaroConfiguration("meltaro-key", driverId, MeltaroDriverAttributes(firstName, "Lovelace", "ada@example.com"))

    /**
     * Initializes before each setup, so a second setup in the same test goes through the same
     * sequence.
     */
    private fun setup(configuration: MeltaroConfiguration = configuration()): MeltaroOperationResult {
        sdk.initialize(context)
        return answer { sdk.setup(context, configuration, notification, it) }
    }

    /**
     * Waits up to 10 seconds for the next request, and !! fails the test if none arrives. It
     * checks that the request is the period sync and that it carries the company key from setup's
     * company_info rather than the configuration key. It returns the entries of trip_periods.
     */
    private fun syncedPeriods(): List<JSONObject> {
        val request = backend.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/v1/api/insurance-periods", request.path)
        assertEquals("company-key", request.getHeader("X-SDK-Key"))
        val periods = JSONObject(request.body.readUtf8()).getJSONArray("trip_periods")
        return (0 until periods.length()).map { periods.getJSONObject(it) }
    }

    @Test
    fun setupOnTheMelneBexPathRegistersAndConnectsTheDriver() {
        enqueueSetup()
        assertEquals(MeltaroOperationResult.Success, setup())

        val request = backend.takeRequest()
        assertEquals("/v1/api/setup", request.path)
        assertEquals("meltaro-key", request.getHeader("X-SDK-Key"))
        val body = JSONObject(request.body.readUtf8())
        assertEquals("driver-1", body.getString("driver_id"))
        assertEquals(context.packageName, body.getJSONObject("app_info").getString("identifier"))
        assertTrue(DriveKit.isUserConnected())
        // The DriveKit key and the company key both come from the queued setup response, not from
        // the configuration.
        assertEquals("melnebex-key", DriveKit.getConfig().apiKey)
        assertEquals("company-key", SetupStore().getCompanyInfo(context)?.fmSdkKey)
    }

    @Test
    fun startingAPeriodRecordsATripTaggedWithIt() {
        enqueueSetup()
        setup()
        // Period 1 is started with tracking id tracking-1, and both values end up in the trip
        // metadata.
        assertEquals(MeltaroOperationResult.Success, answer { sdk.startDriveWithPeriod1(context, "tracking-1", it) })

        assertTrue(DriveKitTripAnalysis.isTripRunning())
        assertEquals("1", DriveKitTripAnalysis.getTripMetaData()!!["insurance_period"])
        assertEquals("tracking-1", DriveKitTripAnalysis.getTripMetaData()!!["tracking_id"])
        val open = periods().single()
        // The open period carries the login token and driver id from the setup response's
        // user_info. An end timestamp of 0 marks the period as still open.
        assertEquals(listOf("1", "tracking-1", "token-1", "driver-1", 0L),
            listOf(open.insurancePeriod, open.trackingId, open.loginToken, open.driverId, open.tripEndTimestamp))
    }

    @Test
    fun stopPeriodClosesThePeriodSyncsItAndDeletesIt() {
        enqueueSetup()
        // This second queued response answers the sync that stopPeriod sends.
        enqueueAnswer()
        setup()
        // Takes the setup request off the queue, so syncedPeriods reads the sync request.
        backend.takeRequest()
        answer { sdk.startDriveWithPeriod2(context, "tracking-2", it) }
        val periodId = periods().single().fmPeriodId

        assertEquals(MeltaroOperationResult.Success, answer { sdk.stopPeriod(context, it) })
        val synced = syncedPeriods().single()
        // The sync sends the fmPeriodId that was stored when the period started.
        assertEquals(listOf(periodId, "2", "tracking-2", "token-1"),
            listOf("fm_period_id", "period", "tracking_id", "login_token").map { synced.getString(it) })
        assertTrue(synced.getLong("end_ts") >= synced.getLong("start_ts"))
        // The period is deleted only after the sync answers, and that happens asynchronously.
        waitUntil { periods().isEmpty() }
        assertFalse(DriveKitTripAnalysis.isTripRunning())
        assertNull(DriveKitTripAnalysis.getTripMetaData()!!["fm_period_id"])
    }

    @Test
    fun aFailedSyncKeepsItsPeriodsForTheNextOne() {
        enqueueSetup()
        // The first sync gets a 500 response, so period 1 stays stored, now closed.
        enqueueAnswer(500, """{"message":"down","errorCode":-1}""")
        enqueueAnswer()
        setup()
        backend.takeRequest()
        answer { sdk.startDriveWithPeriod1(context, "tracking-1", it) }
        answer { sdk.stopPeriod(context, it) }
        assertEquals(1, syncedPeriods().size)
        answer { sdk.startDriveWithPeriod3(context, "tracking-3", it) }
        // Two periods are expected: period 1, closed and kept after the failed sync, and period 3,
        // still open.
        waitUntil { periods().size == 2 }

        answer { sdk.stopPeriod(context, it) }
        // The next sync resends period 1 together with period 3. The list is sorted because the
        // order of trip_periods is not asserted.
        assertEquals(listOf("1", "3"), syncedPeriods().map { it.getString("period") }.sorted())
        waitUntil { periods().isEmpty() }
    }

    @Test
    fun teardownClosesTheOpenPeriodAndDisconnects() {
        enqueueSetup()
        enqueueAnswer()
        setup()
        backend.takeRequest()
        answer { sdk.startDriveWithPeriod1(context, "tracking-1", it) }

        assertEquals(MeltaroOperationResult.Success, answer { sdk.teardown(context, it) })
        assertFalse(DriveKit.isUserConnected())
        assertFalse(DriveKitTripAnalysis.isTripRunning())
        assertEquals("tracking-1", syncedPeriods().single().getString("tracking_id"))
    }

    @Test
    fun setupAfterATeardownWithNoTripRecordingStartsNoTripForTheClosedPeriod() {
        enqueueSetup()
        enqueueAnswer()
        setup()
        backend.takeRequest()
        answer { sdk.startDriveWithPeriod1(context, "tracking-1", it) }
        // The process restarts: DriveKit keeps its user but records no trip, and the period stays open.
        DriveKit.listeners.clear()
        // Dropping the listeners and stopping the trip mimics a process that keeps the DriveKit
        // user but records no trip. Idling the main looper flushes anything already posted.
        DriveKitTripAnalysis.listeners.clear()
        DriveKitTripAnalysis.stopTrip()
        shadowOf(Looper.getMainLooper()).idle()
        // The new instance has no in-memory state, so it has to find the open period in the
        // database.
        val restarted = MeltaroSDKImpl()
        restarted.initialize(context)

        assertEquals(MeltaroOperationResult.Success, answer { restarted.teardown(context, it) })
        assertEquals("tracking-1", syncedPeriods().single().getString("tracking_id"))
        enqueueSetup()
        // Setup after that teardown must not start a trip for the period that was closed.
        assertEquals(MeltaroOperationResult.Success, answer { restarted.setup(context, configuration(), notification, it) })
        assertFalse(DriveKitTripAnalysis.isTripRunning())
        assertNull(DriveKitTripAnalysis.getTripMetaData()!!["fm_period_id"])
    }

    @Test
    fun wipeOutFailsBeforeTeardownAndThenClearsTheStoredSetup() {
        enqueueSetup()
        setup()
        // WipeOut is refused with MELTARO_SDK_NOT_TORN_DOWN while the SDK is still set up.
        assertEquals(MeltaroErrorCode.MELTARO_SDK_NOT_TORN_DOWN, (answer { sdk.wipeOut(context, it) } as Failure).error)

        answer { sdk.teardown(context, it) }
        assertEquals(MeltaroOperationResult.Success, answer { sdk.wipeOut(context, it) })
        // The stored provider is cleared asynchronously, hence the wait.
        waitUntil { SetupStore().getTelematicsProvider(context) == null }
    }

    @Test
    fun getMeltaroSettingsTellsWhatKeepsTheSdkFromRecording() {
        // A thread-safe list lets the test thread poll it, whatever thread the callback runs on.
        val settings = CopyOnWriteArrayList<List<MeltaroSettingError>>()
        sdk.getMeltaroSettings(context) { settings.add(it) }
        waitUntil { settings.isNotEmpty() }
        // Before setup, no setting errors are reported.
        assertEquals(emptyList<MeltaroSettingError>(), settings.removeAt(0))

        enqueueSetup()
        setup()
        sdk.getMeltaroSettings(context) { settings.add(it) }
        waitUntil { settings.isNotEmpty() }
        assertTrue(MeltaroSettingError.LOCATION_PERMISSION_DENIED in settings.removeAt(0))

        // Only coarse location is granted, so the precise-location error remains while the other
        // two clear.
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACTIVITY_RECOGNITION)
        sdk.getMeltaroSettings(context) { settings.add(it) }
        waitUntil { settings.isNotEmpty() }
        // Calling single also fails if this check answered more than once.
        val errors = settings.single()
        assertTrue(MeltaroSettingError.PRECISE_LOCATION_DENIED in errors)
        assertFalse(MeltaroSettingError.LOCATION_PERMISSION_DENIED in errors)
        assertFalse(MeltaroSettingError.ACTIVITY_RECOGNITION_PERMISSION_DENIED in errors)
    }

    @Test
    fun setupOnTheZendrivePathRunsItsDrives() {
        // Only the second provider is enabled, so DriveKit stays disconnected.
        enqueueSetup(melneBex = false, zendrive = true)
        assertEquals(MeltaroOperationResult.Success, setup())
        assertFalse(DriveKit.isUserConnected())

        assertEquals(MeltaroOperationResult.Success, answer { sdk.startDriveWithPeriod2(context, "tracking-2", it) })
        assertEquals(MeltaroOperationResult.Success, answer { sdk.stopPeriod(context, it) })
        assertEquals(MeltaroErrorCode.MELTARO_SDK_NOT_TORN_DOWN, (answer { sdk.wipeOut(context, it) } as Failure).error)
        answer { sdk.teardown(context, it) }
        // Once torn down, drive calls answer SDK_NOT_SETUP.
        assertEquals(MeltaroErrorCode.SDK_NOT_SETUP,
            (answer { sdk.startDriveWithPeriod1(context, "tracking-1", it) } as Failure).error)
    }

    @Test
    fun invalidInputIsRefusedBeforeAnyNetworkCall() {
        // A space is refused, and so is an id of 51 characters on the next line, while the
        // 8-character default passes.
        assertEquals(MeltaroErrorCode.INVALID_DRIVER_ID, (setup(configuration(driverId = "driver 1")) as Failure).error)
        assertEquals(MeltaroErrorCode.INVALID_DRIVER_ID, (setup(configuration(driverId = "d".repeat(51))) as Failure).error)
        assertEquals(MeltaroErrorCode.INVALID_DRIVER_NAME, (setup(configuration(firstName = "")) as Failure).error)
        // A slash in the tracking id is refused.
        assertEquals(MeltaroErrorCode.INVALID_TRACKING_ID,
            (answer { sdk.startDriveWithPeriod1(context, "a/b", it) } as Failure).error)
        // None of these invalid inputs reached the backend.
        assertEquals(0, backend.requestCount)
    }

    @Test
    fun setupErrorsOfTheBackendAreAnswered() {
        enqueueSetup()
        setup()
        // A 401 response with errorCode 1001 maps to SDK_KEY_NOT_FOUND and keeps the message. The
        // failed setup then leaves DriveKit disconnected.
        backend.enqueue(MockResponse().setResponseCode(401).setBody("""{"message":"SDK key not found","errorCode":1001}"""))
        assertEquals(Failure(MeltaroErrorCode.SDK_KEY_NOT_FOUND, "SDK key not found"), setup())
        waitUntil { !DriveKit.isUserConnected() }

        // With both providers disabled, setup fails with ACCOUNT_NOT_PROVISIONED.
        enqueueSetup(melneBex = false, zendrive = false)
        assertEquals(MeltaroErrorCode.ACCOUNT_NOT_PROVISIONED, (setup() as Failure).error)
    }

    @Test
    fun aDriveCallWithNoSetupAnswersSdkNotSetup() {
        // Without setup, both drive calls answer SDK_NOT_SETUP.
        assertEquals(MeltaroErrorCode.SDK_NOT_SETUP, (answer { sdk.startDriveWithPeriod2(context, "tracking-2", it) } as Failure).error)
        assertEquals(MeltaroErrorCode.SDK_NOT_SETUP, (answer { sdk.stopPeriod(context, it) } as Failure).error)
    }
}
