package com.meltaro.sdk.insuranceperiod

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * Periods are open while end_ts is 0 and closed once it holds their end time.
 */
@Dao
interface InsurancePeriodInfoDao {
    /**
     * Default ABORT strategy: inserting a row whose primary key exists already throws.
     */
    @Insert
    suspend fun insertInsurancePeriod(insurancePeriodInfo: InsurancePeriodInfo)

    /**
     * The open period that started first, or null when none is open.
     */
    @Query("SELECT * FROM insurance_period_info WHERE end_ts = 0 ORDER BY start_ts, id LIMIT 1")
    suspend fun getOldestInsurancePeriodInfoWithoutEndTimeStamp(): InsurancePeriodInfo?

    @Query("UPDATE insurance_period_info SET end_ts = :endTimestamp WHERE fm_period_id = :fmPeriodId")
    suspend fun updateEndTimeStamp(fmPeriodId: String, endTimestamp: Long)

    /**
     * Every closed period, waiting to be synced.
     */
    @Query("SELECT * FROM insurance_period_info WHERE end_ts != 0")
    suspend fun getAllInsurancePeriodsInfoWithEndTimeStamp(): List<InsurancePeriodInfo>

    /**
     * Removes synced periods by fm_period_id; an empty list deletes no row.
     */
    @Query("DELETE FROM insurance_period_info WHERE fm_period_id IN (:fmPeriodIds)")
    suspend fun deleteInsurancePeriods(fmPeriodIds: List<String>)
}
