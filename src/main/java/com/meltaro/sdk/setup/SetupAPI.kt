/*
 * Posts the setup request as JSON, with the SDK key, to the backend's setup endpoint. On success
 * it saves the provider, company and user facts to SetupStore before returning the answer.
 */
package com.meltaro.sdk.setup

import android.content.Context
import com.meltaro.sdk.classes.MeltaroErrorCode
import com.meltaro.sdk.utilities.MeltaroSDKLogger
import com.meltaro.sdk.utilities.Network
import com.meltaro.sdk.utilities.NetworkResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

internal class SetupAPI : Network() {

    /**
     * Registers the driver with the backend; on success the answer is kept in setupStore.
     * execute() blocks, so this must not run on the main thread.
     */
    fun setup(
        context: Context,
        setupRequest: SetupRequest,
        sdkKey: String,
        setupStore: SetupStore
    ): NetworkResponse<SetupResponse> {
        try {
            val request = Request.Builder()
                .url("$backendUrl/v1/api/setup")
                .post(gson.toJson(setupRequest).toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull()))
                .build()
            getFMSDKOkHttpClient(context, sdkKey).newCall(request).execute().use { response ->
                val responseBody = response.body?.string()
                // An error status is read as the backend's error body; when that body is empty,
                // Gson gives null and a generic error carrying the HTTP code is returned.
                if (!response.isSuccessful) {
                    return gson.fromJson(responseBody, NetworkResponse.Error::class.java)
                        ?: NetworkResponse.Error("Setup failed with HTTP ${response.code}", MeltaroErrorCode.MELTARO_SDK_ERROR.toErrorCode())
                }
                val setupResponse = gson.fromJson(responseBody, SetupResponse::class.java)
                // Providers are always stored, but company and user info only when the answer
                // carries them, so a missing one leaves any earlier stored value in place.
                setupStore.storeTelematicsProvider(context, setupResponse.telematicsProviders)
                setupResponse.companyInfo?.let { setupStore.storeCompanyInfo(context, it) }
                setupResponse.userInfo?.let { setupStore.storeUserInfo(context, it) }
                return NetworkResponse.Success(setupResponse)
            }
        } catch (e: Exception) {
            // Any exception, a parse failure included, is reported as a network error.
            MeltaroSDKLogger.error("Setup API exception: ${e.stackTraceToString()}")
            return NetworkResponse.Error("Network error", MeltaroErrorCode.NETWORK_NOT_AVAILABLE.toErrorCode())
        }
    }
}
