/*
 * Sends a request with an optional string body and returns the raw response text instead of a
 * parsed object. DriveKitRequest uses it to send its requests, and it tags each success with
 * identifier so one listener can tell calls apart. Response headers are saved while parsing and
 * passed on together with the text.
 */
package com.melnebex.drivekit.networking

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

internal class VolleyRequest(
        method: Int,
        url: String,
        errorListener: Response.ErrorListener,
        private val identifier: String,
        private val body: String?,
        private val listener: DriveKitRequestListener,
        private val requestHeaders: Map<String, String>) : Request<String>(method, url, errorListener) {

    /**
     * Written during parsing and read in deliverResponse. It stays empty when the response has no
     * headers.
     */
    private var responseHeaders = mapOf<String, String>()

    override fun parseNetworkResponse(response: NetworkResponse?): Response<String> {
        return try {
            val stringResponse = String(response!!.data,
                    Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
            response.headers?.let { responseHeaders = it }
            Response.success(stringResponse, HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: String) {
        listener.onResponse(identifier, response, responseHeaders)
    }

    override fun getBody(): ByteArray {
        // Both null and "" fall back to Volley's default body, so an empty string is never sent as
        // an explicit body.
        return if (body.isNullOrEmpty()) super.getBody() else body.toByteArray()
    }

    override fun getHeaders(): MutableMap<String, String> {
        // Headers go out exactly as given. The cast assumes the caller's map is mutable.
        return requestHeaders as MutableMap<String, String>
    }

}
