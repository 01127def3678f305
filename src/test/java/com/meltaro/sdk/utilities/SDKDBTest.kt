/*
 * Runs SDKDB's two DAOs against an in-memory Room database. It checks that insurance periods are
 * ordered by start timestamp, that closed periods can be listed and deleted, and that the
 * key-value store overwrites and deletes.
 */
package com.meltaro.sdk.utilities

import androidx.room.Room
import org.robolectric.RuntimeEnvironment
import com.meltaro.sdk.insuranceperiod.InsurancePeriodInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SDKDBTest {
    /**
     * Each test instance builds its own in-memory database and closes it afterwards.
     */
    private val db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SDKDB::class.java).build()
    private val periods = db.insurancePeriodInfoDao()

    @After
    fun close() = db.close()

    private fun period(id: String, start: Long) = InsurancePeriodInfo(
        fmPeriodId = id, tripStartTimestamp = start, tripEndTimestamp = 0L, loginToken = "token",
        driverId = "driver", trackingId = "tracking", insurancePeriod = "1"
    )

    @Test
    fun periodsAreClosedOldestFirstAndOnlyClosedOnesAreListedAndDeleted() = runBlocking {
        // The insertion order differs from the start order, showing that "oldest" follows
        // tripStartTimestamp: a at 100 comes before b at 200.
        periods.insertInsurancePeriod(period("b", 200))
        periods.insertInsurancePeriod(period("a", 100))
        periods.insertInsurancePeriod(period("c", 300))
        assertEquals("a", periods.getOldestInsurancePeriodInfoWithoutEndTimeStamp()?.fmPeriodId)

        // Once a is closed at 150, b becomes the oldest open period.
        periods.updateEndTimeStamp("a", 150)
        assertEquals("b", periods.getOldestInsurancePeriodInfoWithoutEndTimeStamp()?.fmPeriodId)
        periods.updateEndTimeStamp("b", 250)
        // The result is sorted by id because the DAO's list order is not asserted.
        assertEquals(listOf("a" to 150L, "b" to 250L),
            periods.getAllInsurancePeriodsInfoWithEndTimeStamp().map { it.fmPeriodId to it.tripEndTimestamp }.sortedBy { it.first })

        // Deletes by id only, so b stays closed and c stays open.
        periods.deleteInsurancePeriods(listOf("a"))
        assertEquals(listOf("b"), periods.getAllInsurancePeriodsInfoWithEndTimeStamp().map { it.fmPeriodId })
        assertEquals("c", periods.getOldestInsurancePeriodInfoWithoutEndTimeStamp()?.fmPeriodId)
    }

    @Test
    fun keyValueStoreReadsBackOverwritesAndDeletes() = runBlocking {
        val store = db.kvStoreDao()
        assertNull(store.getKVPropertyByKey("key"))
        store.insertKVProperty("key", "first")
        assertEquals("first", store.getKVPropertyByKey("key"))
        // Inserting the same key again replaces its value.
        store.insertKVProperty("key", "second")
        assertEquals("second", store.getKVPropertyByKey("key"))
        store.deleteKVPropertyByKey("key")
        assertNull(store.getKVPropertyByKey("key"))
    }
}
