package com.meltaro.sdk.utilities

import android.content.Context
import com.google.gson.Gson
import okhttp3.OkHttpClient

/**
 * Base of the backend calls.
 */
internal open class Network {
    /**
     * Default Gson: null fields are left out of request bodies, and unknown response fields are
     * ignored.
     */
    protected val gson = Gson()

    /**
     * The backend's address: the system property meltaro.backend.url, else the production one.
     */
    protected val backendUrl: String
        get() = System.getProperty("meltaro.backend.url") ?: "https://mobile.backend.example"

    /**
     * A client that sends the SDK key with each request.
     */
    fun getFMSDKOkHttpClient(context: Context, sdkKey: String): OkHttpClient =
        OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("X-SDK-Key", sdkKey).build())
            }
            .build()
}
