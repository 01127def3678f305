package com.meltaro.sdk.utilities.kvstore

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Key-value store of the SDK; KVStoreDao_Impl is its implementation.
 */
@Dao
interface KVStoreDao {
    /**
     * REPLACE: an existing key's row is replaced rather than failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertKVProperty(kvProperty: KVProperty)

    /**
     * Stores value under key, replacing what the key held.
     */
    @Transaction
    suspend fun insertKVProperty(key: String, value: String) {
        insertKVProperty(KVProperty(key, value))
    }

    /**
     * Backticks quote the column name key, which SQLite lists as a keyword.
     */
    @Query("DELETE FROM kv_property WHERE `key` = :key")
    suspend fun deleteKVPropertyByKey(key: String)

    @Query("DELETE FROM kv_property")
    suspend fun clearAllKVProperties()

    /**
     * The value stored under key, or null when there is none.
     */
    @Query("SELECT `value` FROM kv_property WHERE `key` = :key LIMIT 1")
    suspend fun getKVPropertyByKey(key: String): String?
}
