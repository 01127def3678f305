package com.meltaro.sdk.utilities

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.meltaro.sdk.insuranceperiod.InsurancePeriodInfo
import com.meltaro.sdk.insuranceperiod.InsurancePeriodInfoDao
import com.meltaro.sdk.utilities.kvstore.KVProperty
import com.meltaro.sdk.utilities.kvstore.KVStoreDao
import com.meltaro.sdk.utilities.kvstore.KVStoreDao_Impl

/**
 * The SDK's database: insurance periods and the key-value store.
 */
@Database(entities = [InsurancePeriodInfo::class, KVProperty::class], version = 1, exportSchema = false)
internal abstract class SDKDB : RoomDatabase() {
    abstract fun insurancePeriodInfoDao(): InsurancePeriodInfoDao

    /**
     * Concrete, so that Room keeps the hand-written KVStoreDao_Impl.
     */
    fun kvStoreDao(): KVStoreDao = KVStoreDao_Impl(this)

    companion object {
        // Volatile, so a thread reading outside the lock sees the finished instance.
        @Volatile
        private var INSTANCE: SDKDB? = null

        /**
         * One database per process, opened on first use.
         */
        fun getDatabase(context: Context): SDKDB =
            INSTANCE ?: synchronized(this) {
                // Checked again inside the lock, so two racing threads never build two databases.
                INSTANCE ?: Room.databaseBuilder(context.applicationContext, SDKDB::class.java, "meltaro_sdk.db")
                    .build().also { INSTANCE = it }
            }
    }
}
