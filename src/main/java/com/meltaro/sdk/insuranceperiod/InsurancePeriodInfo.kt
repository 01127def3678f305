/*
 * Room entity for the insurance_period_info table: each row holds one period's start and end
 * timestamps with the identifiers sent alongside them, and its column names match the JSON keys
 * InsurancePeriodInfoAPI posts.
 */
package com.meltaro.sdk.insuranceperiod

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving id at 0 lets Room assign the key on insert.
 */
@Entity(tableName = "insurance_period_info")
data class InsurancePeriodInfo(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    @ColumnInfo("fm_period_id")
    val fmPeriodId: String,
    @ColumnInfo("start_ts")
    val tripStartTimestamp: Long,
    @ColumnInfo("end_ts")
    val tripEndTimestamp: Long,
    @ColumnInfo("login_token")
    val loginToken: String,
    @ColumnInfo("driver_id")
    val driverId: String,
    @ColumnInfo("tracking_id")
    val trackingId: String,
    @ColumnInfo("period")
    val insurancePeriod: String
)
