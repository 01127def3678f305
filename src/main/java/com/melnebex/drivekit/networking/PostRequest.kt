/*
 * Sends an object as a JSON POST body and parses the JSON reply into clazz, passing the result to
 * listener along with the response headers. Both directions use one Gson instance with a fixed
 * date format, so dates sent and received share the same pattern.
 */
package com.melnebex.drivekit.networking

import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.google.gson.GsonBuilder
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.nio.charset.Charset

open class PostRequest<in I, T>(url: String, private val clazz: Type,
                           private val listener: PostRequestListener<T>, errorListener: Response.ErrorListener,
                           private val data: I?, customHeaders: Map<String, String>?)
    : BaseRequest<T>(Method.POST, url, errorListener, customHeaders) {

    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()
    /**
     * Filled during parsing and read in deliverResponse. It stays empty if the response has no
     * headers.
     */
    private var responseHeaders = mapOf<String, String>()

    override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
        try {
            val json = String(response!!.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
            // Stored for deliverResponse, because Response.success carries only the parsed object
            // and the cache entry.
            response.headers?.let { responseHeaders = it }
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        }
    }

    override fun getBody(): ByteArray {
        // A null data falls back to the base class body. Otherwise the object becomes JSON,
        // encoded as UTF-8 by Kotlin's default toByteArray.
        return if (data != null) gson.toJson(data).toByteArray() else super.getBody()
    }

    override fun deliverResponse(response: T) {
        listener.onResponse(response, responseHeaders)
    }

    override fun getBodyContentType(): String {
        return "application/json"
    }

}
