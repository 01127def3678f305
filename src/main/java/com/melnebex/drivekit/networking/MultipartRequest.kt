/*
 * Builds a multipart/form-data POST by hand from file parts added after construction, then parses
 * the JSON reply into clazz with Gson and hands it to listener. The caller creates the request,
 * calls addPart for each file and then calls send, which enqueues it on the shared Volley queue.
 * Volley calls getBody, getHeaders and parseNetworkResponse when it runs the request, and
 * deliverResponse when the result is ready.
 */
package com.melnebex.drivekit.networking

import android.content.Context
import com.android.volley.AuthFailureError
import com.android.volley.DefaultRetryPolicy
import com.android.volley.NetworkResponse
import com.android.volley.ParseError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.HttpHeaderParser
import com.melnebex.drivekit.networking.utils.VolleyManager
import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.nio.charset.Charset
import java.util.UUID

class MultipartRequest<T>(
        url: String?,
        private val clazz: Type,
        private val listener: Response.Listener<T>,
        errorListener: Response.ErrorListener?,
        private var headers: Map<String, String>?):
        Request<T>(Method.POST, url, errorListener) {

    /**
     * A fresh random boundary per request separates the parts and ends the body. Part data must
     * not contain it.
     */
    private val boundary = "Boundary-${UUID.randomUUID()}"
    private val parts = mutableListOf<MultiPart>()
    /**
     * Used only to parse the response. Dates must match this pattern or parsing fails.
     */
    private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()

    abstract class MultiPart(val name: String, val mimeType: String) {
        abstract val data: ByteArray
    }

    /**
     * The one part type whose headers and bytes are written into the body.
     */
    class FilePart(name: String, mimeType: String, val filename: String, override val data: ByteArray) :
            MultiPart(name, mimeType)

    /**
     * Sets a 60 s timeout, longer than DriveKitRequest's 15 s default, because uploads can be
     * large.
     */
    init {
        retryPolicy = DefaultRetryPolicy(
                60000, // Timeout set to 60s
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
    }

    /**
     * Add every part before calling this. getBody reads the parts list only when Volley runs the
     * request, so parts added later may be missed.
     */
    fun send(context: Context) {
        VolleyManager.getInstance(context).addToRequestQueue(this)
    }

    fun addPart(part: MultiPart) {
        parts.add(part)
    }

    override fun getBodyContentType() = "multipart/form-data; boundary=$boundary"

    @Throws(AuthFailureError::class)
    override fun getBody(): ByteArray {
        val outputStream = ByteArrayOutputStream()
        val dataOutputStream = DataOutputStream(outputStream)
        try {
            for (part in parts) {
                // Each part opens with "--" plus the boundary, as multipart framing requires.
                dataOutputStream.writeBytes("--$boundary\r\n")
                if (part is FilePart) {
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"${part.name}\"; " +
                            "filename=\"${part.filename}\"\r\n")
                    dataOutputStream.writeBytes("Content-type: ${part.mimeType}\r\n")
                    dataOutputStream.writeBytes("\r\n")
                    dataOutputStream.write(part.data)
                    dataOutputStream.writeBytes("\r\n")
                }
            }
            // The closing delimiter ends with an extra "--". With no parts, the body is only this
            // line.
            dataOutputStream.writeBytes("--$boundary--\r\n")
            return outputStream.toByteArray()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            dataOutputStream.close()
        }
        // Reached only when writing throws an IOException, so the body falls back to Volley's
        // default.
        return super.getBody()
    }

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        // Caller headers replace Volley's defaults completely when given. The cast assumes the map
        // passed in is mutable.
        return (headers ?: super.getHeaders()) as MutableMap<String, String>
    }

    override fun parseNetworkResponse(response: NetworkResponse?): Response<T> {
        try {
            // The charset comes from the response Content-Type. When none is given, Volley's
            // parser returns ISO-8859-1.
            val json = String(response!!.data, Charset.forName(HttpHeaderParser.parseCharset(response.headers)))
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response))
        } catch (e: UnsupportedEncodingException) {
            return Response.error(ParseError(e))
        }
    }

    override fun deliverResponse(response: T) {
        listener.onResponse(response)
    }

}
