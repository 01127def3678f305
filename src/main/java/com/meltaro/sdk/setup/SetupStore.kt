/*
 * Keeps each value as a string under a fixed key: the provider, company and user facts as Gson
 * JSON, and the device identifier as it is. The getters turn a missing key into null, or into ""
 * for the identifier. Each database call blocks the calling thread until it finishes.
 */
package com.meltaro.sdk.setup

import android.content.Context
import com.google.gson.Gson
import com.meltaro.sdk.utilities.SDKDB
import kotlinx.coroutines.runBlocking

/**
 * What setup learnt from the backend, kept in the SDK database's key-value store so that a later
 * process finds it; wipeOut clears it.
 */
class SetupStore {
    private val gson = Gson()

    internal fun getTelematicsProvider(context: Context): SetupResponse.TelematicsProviders? =
        read(context, TELEMATICS_PROVIDER_KEY, SetupResponse.TelematicsProviders::class.java)

    internal fun getCompanyInfo(context: Context): SetupResponse.CompanyInfo? =
        read(context, COMPANY_INFO_KEY, SetupResponse.CompanyInfo::class.java)

    internal fun getUserInfo(context: Context): SetupResponse.UserInfo? =
        read(context, USER_INFO_KEY, SetupResponse.UserInfo::class.java)

    /**
     * The stored device identifier, or "" when none is stored.
     */
    internal fun getDeviceIdentifier(context: Context): String = value(context, DEVICE_IDENTIFIER_KEY) ?: ""

    internal fun storeDeviceIdentifier(context: Context, deviceIdentifier: String) =
        write(context, DEVICE_IDENTIFIER_KEY, deviceIdentifier)

    internal fun storeTelematicsProvider(context: Context, telematicsProviders: SetupResponse.TelematicsProviders) =
        write(context, TELEMATICS_PROVIDER_KEY, gson.toJson(telematicsProviders))

    internal fun storeCompanyInfo(context: Context, companyInfo: SetupResponse.CompanyInfo) =
        write(context, COMPANY_INFO_KEY, gson.toJson(companyInfo))

    internal fun storeUserInfo(context: Context, userInfo: SetupResponse.UserInfo) =
        write(context, USER_INFO_KEY, gson.toJson(userInfo))

    /**
     * Decodes with the class it is given, so JSON written by a store method must be read back by
     * the getter for the same key.
     */
    private fun <T> read(context: Context, key: String, type: Class<T>): T? =
        value(context, key)?.let { gson.fromJson(it, type) }

    /**
     * runBlocking holds the calling thread until the suspend DAO call returns.
     */
    private fun value(context: Context, key: String): String? =
        runBlocking { SDKDB.getDatabase(context).kvStoreDao().getKVPropertyByKey(key) }

    /**
     * Goes through the DAO's key-and-value insert, which replaces whatever the key held, so
     * storing again overwrites the old value.
     */
    private fun write(context: Context, key: String, value: String) = runBlocking {
        SDKDB.getDatabase(context).kvStoreDao().insertKVProperty(key, value)
    }

    /**
     * Renaming a key leaves values stored by an earlier process unreadable.
     */
    private companion object {
        const val TELEMATICS_PROVIDER_KEY = "telematics_provider"
        const val COMPANY_INFO_KEY = "company_info"
        const val USER_INFO_KEY = "user_info"
        const val DEVICE_IDENTIFIER_KEY = "device_identifier"
    }
}
