/*
 * Drives MainActivity's method channel as Flutter would and observes each result through the log
 * lines the activity writes under one tag. The backend requests and trip metadata are checked
 * alongside those log lines.
 */
package com.zalrefen.furrera

import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis
import com.meltaro.sdk.SdkTestSupport
import io.flutter.plugin.common.MethodCall
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : SdkTestSupport() {
    /**
     * The log tag whose messages are read back as the channel's answers.
     */
    private val tag = "FURRERA MELTARO SDK"

    private fun syncedPeriod(): JSONObject {
        val request = backend.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/v1/api/insurance-periods", request.path)
        return JSONObject(request.body.readUtf8()).getJSONArray("trip_periods").getJSONObject(0)
    }

    @Test
    fun theChannelSetsUpStartsAndStopsPeriods() {
        enqueueSetup()
        // Two sync responses are queued: one for starting period 2 and one for stopPeriod.
        enqueueAnswer()
        enqueueAnswer()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine.dartExecutor.binaryMessenger
        fun send(method: String, arguments: Map<String, String> = emptyMap()) =
            messenger.send("com.zalrefen.furrera/meltaro", MethodCall(method, arguments), null)
        fun answers() = ShadowLog.getLogsForTag(tag).map { it.msg }

        send("initializeMeltaroSDK", mapOf("driverID" to "driver-1", "first_name" to "Ada",
            "last_name" to "Lovelace", "email" to "ada@example.com", "phone" to "5550100"))
        // Initialization sets up the SDK and then starts period 1, which writes two log lines.
        waitUntil { answers().size == 2 }
        assertEquals(listOf("Successfully initialized Meltaro SDK", "Start period 1 successful"), answers())
        // The first request is setup, and it carries the channel arguments.
        val setup = JSONObject(backend.takeRequest().body.readUtf8())
        assertEquals(listOf("driver-1", "Ada", "5550100"), listOf("driver_id", "first_name", "phone").map { setup.getString(it) })
        assertEquals("1", DriveKitTripAnalysis.getTripMetaData()!!["insurance_period"])

        send("startInsurancePeriod2")
        waitUntil { answers().size == 3 }
        assertEquals("Start period 2 successful", answers().last())
        // Starting period 2 closes period 1 and syncs it.
        assertEquals("1", syncedPeriod().getString("period"))
        waitUntil { DriveKitTripAnalysis.getTripMetaData()!!["insurance_period"] == "2" }

        send("stopPeriod")
        waitUntil { answers().size == 4 }
        assertEquals("stopPeriod successful", answers().last())
        // Stopping period 2 syncs it, and the period is deleted afterwards.
        assertEquals("2", syncedPeriod().getString("period"))
        waitUntil { periods().isEmpty() }
        assertFalse(DriveKitTripAnalysis.isTripRunning())
    }
}
