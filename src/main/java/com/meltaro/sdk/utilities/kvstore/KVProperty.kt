package com.meltaro.sdk.utilities.kvstore

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One key-value pair of the SDK's store; the key is unique, so a second insert overwrites it.
 */
@Entity(tableName = "kv_property")
data class KVProperty(
    @PrimaryKey
    @ColumnInfo("key")
    val key: String,
    @ColumnInfo("value")
    val value: String?
)
