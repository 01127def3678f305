/*
 * Sends insurance period rows to the backend in one JSON POST and reports the result as a
 * NetworkResponse. sync builds the body with getRequestBody and sends it through callSyncRequest,
 * using the client and backendUrl from Network. It then maps the reply to either Success(true) or
 * a parsed NetworkResponse.Error, and any exception becomes a generic SDK error.
 */
package com.meltaro.sdk.insuranceperiod

import android.content.Context

import com.meltaro.sdk.classes.MeltaroErrorCode
import com.meltaro.sdk.utilities.MeltaroSDKLogger
import com.meltaro.sdk.utilities.Network
import com.meltaro.sdk.utilities.NetworkResponse

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

import org.json.JSONArray
import org.json.JSONObject

internal class InsurancePeriodInfoAPI: Network() {

    /**
     * Runs the request synchronously via execute(), so it blocks the caller and must not run on
     * the Android main thread.
     */
    fun sync(context: Context, insurancePeriodInfos: List<InsurancePeriodInfo>, sdkKey: String): NetworkResponse<Boolean> {
        try {
            val requestBody = getRequestBody(insurancePeriodInfos)
            val requestResponse = callSyncRequest(context, requestBody, sdkKey)
            // An OkHttp body can be read only once, so it is read here and shared by both
            // branches.
            val responseBody = requestResponse.body?.string()
            lateinit var networkResponse: NetworkResponse<Boolean>
            if (requestResponse.isSuccessful) {
                if (responseBody != null) {
                    networkResponse = NetworkResponse.Success(true)
                }
            } else {
                // If the error JSON cannot be parsed, gson throws, and the exception lands in the
                // catch below.
                networkResponse = gson.fromJson(responseBody, NetworkResponse.Error::class.java)
            }
            return networkResponse
        } catch (e: Exception) {
            // Failures are logged with their stack trace and returned as a generic error instead
            // of being rethrown.
            MeltaroSDKLogger.error("Insurance period info sync API exception: ${e.stackTraceToString()}")
            return NetworkResponse.Error("Network error", MeltaroErrorCode.MELTARO_SDK_ERROR.toErrorCode())
        }
    }

    private fun callSyncRequest(context: Context, requestBody: RequestBody, sdkKey: String): Response {
        val request = Request.Builder()
                            .url("$backendUrl/v1/api/insurance-periods")
                            .post(requestBody)
                            .build()
        return getFMSDKOkHttpClient(context, sdkKey).newCall(request).execute()
    }

    /**
     * Two rows give {"trip_periods":[{...},{...}]} in list order, and an empty list still sends
     * {"trip_periods":[]}.
     */
    private fun getRequestBody(insurancePeriodInfos: List<InsurancePeriodInfo>) : RequestBody {
        val jsonArray = JSONArray()
        insurancePeriodInfos.forEach { insurancePeriodInfo ->
            val json = JSONObject()
            json.put("login_token", insurancePeriodInfo.loginToken)
            json.put("driver_id", insurancePeriodInfo.driverId)
            json.put("period", insurancePeriodInfo.insurancePeriod)
            json.put("start_ts", insurancePeriodInfo.tripStartTimestamp)
            json.put("end_ts", insurancePeriodInfo.tripEndTimestamp)
            json.put("tracking_id", insurancePeriodInfo.trackingId)
            json.put("fm_period_id", insurancePeriodInfo.fmPeriodId)

            jsonArray.put(json)
        }
        val requestParams = JSONObject()
        requestParams.put("trip_periods", jsonArray)
        return requestParams.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }
}
