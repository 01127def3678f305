/*
 * Serves as the base for the Robolectric tests that run the SDK against MockWebServer. Before each
 * test it clears the static state and points meltaro.backend.url at a newly started server. After
 * each test it shuts that server down. Helpers queue backend responses, wait for asynchronous
 * callbacks by pumping the main looper, and read the stored insurance periods.
 */
package com.meltaro.sdk

import android.os.Looper
import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis
import com.meltaro.sdk.classes.MeltaroOperationCallback
import com.meltaro.sdk.classes.MeltaroOperationResult
import com.meltaro.sdk.insuranceperiod.InsurancePeriodInfo
import com.meltaro.sdk.utilities.SDKDB
import com.zendrive.sdk.Zendrive
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Robolectric keeps a process's statics from one test to the next: this gives each test a fresh
 * database, stand-ins and backend (a MockWebServer that meltaro.backend.url points at).
 */
abstract class SdkTestSupport {
    val context = RuntimeEnvironment.getApplication()
    val backend = MockWebServer()

    @Before
    fun startProcess() {
        // Nulls the private INSTANCE field by reflection, so the next getDatabase call builds a
        // new database.
        SDKDB::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        DriveKit.listeners.clear()
        DriveKitTripAnalysis.listeners.clear()
        // Stops any trip before the reset that clears DriveKit's key, user and trip metadata.
        DriveKitTripAnalysis.stopTrip()
        DriveKit.reset()
        Zendrive.teardown(context, null)
        backend.start()
        System.setProperty("meltaro.backend.url", backend.url("").toString().trimEnd('/'))
    }

    @After
    fun endProcess() {
        backend.shutdown()
        System.clearProperty("meltaro.backend.url")
    }

    /**
     * The flags decide which providers the setup response enables. The login token and company key
     * in it are the values the tests assert.
     */
    fun enqueueSetup(melneBex: Boolean = true, zendrive: Boolean = false) = backend.enqueue(MockResponse().setBody(
        """{"telematics_providers":{"melnebex":{"enabled":$melneBex,"sdk_key":"melnebex-key"},
           "zendrive":{"enabled":$zendrive,"sdk_key":"zendrive-key"}},
           "company_info":{"fm_sdk_key":"company-key"},"user_info":{"login_token":"token-1","user_id":"driver-1"}}"""))

    /**
     * By default this queues a 200 response for a period sync.
     */
    fun enqueueAnswer(code: Int = 200, body: String = """{"received":1}""") =
        backend.enqueue(MockResponse().setResponseCode(code).setBody(body))

    /**
     * Runs an SDK call and lets the loopers run until its callback answers.
     */
    fun answer(call: (MeltaroOperationCallback) -> Unit): MeltaroOperationResult {
        // Calling single also fails the test if the callback answered more than once.
        val results = CopyOnWriteArrayList<MeltaroOperationResult>()
        call { results.add(it) }
        waitUntil { results.isNotEmpty() }
        return results.single()
    }

    /**
     * Polls every 10 ms for up to 10 seconds and idles the main looper each round, so posted
     * callbacks run. Past the deadline, check throws with "timed out".
     */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // Runs anything posted after the condition became true.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Returns only the oldest open period plus every closed one.
     */
    fun periods(): List<InsurancePeriodInfo> = runBlocking {
        val dao = SDKDB.getDatabase(context).insurancePeriodInfoDao()
        listOfNotNull(dao.getOldestInsurancePeriodInfoWithoutEndTimeStamp()) + dao.getAllInsurancePeriodsInfoWithEndTimeStamp()
    }
}
