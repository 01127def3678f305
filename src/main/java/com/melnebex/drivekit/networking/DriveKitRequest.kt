/*
 * Sends an HTTP request with a string body through the shared Volley queue as soon as it is
 * constructed, with no separate send call. Success and error both go to the same
 * DriveKitRequestListener, tagged with the caller's identifier. cancel() stops it through Volley.
 */
package com.melnebex.drivekit.networking

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.melnebex.drivekit.networking.utils.VolleyManager

class DriveKitRequest(
        method: Int,
        url: String,
        private val identifier: String,
        body: String?,
        private val listener: DriveKitRequestListener,
        requestHeaders: Map<String, String>,
        private val applicationContext: Context,
        private val timeoutMs: Int = 15000) {

    private val request = VolleyRequest(method, url, Response.ErrorListener { error ->
        listener.onErrorResponse(identifier, error)
    }, identifier, body, listener, requestHeaders)

    /**
     * Properties and init blocks run in declaration order, so request already exists here; moving
     * this block above request would make send() use an uninitialized value.
     */
    init {
        send()
    }

    private fun send() {
        // timeoutMs defaults to 15000; one retry is allowed.
        request.retryPolicy = DefaultRetryPolicy(timeoutMs, 1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        VolleyManager.getInstance(applicationContext).addToRequestQueue(request)
    }

    fun cancel() {
        request.cancel()
    }
}
