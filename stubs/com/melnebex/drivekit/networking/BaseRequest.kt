/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.networking

import com.android.volley.Request
import com.android.volley.Response

/**
 * A Volley request that sends customHeaders with it.
 */
abstract class BaseRequest<T>(
    method: Int,
    url: String,
    errorListener: Response.ErrorListener,
    private val customHeaders: Map<String, String>?
) : Request<T>(method, url, errorListener) {

    override fun getHeaders(): MutableMap<String, String> =
        HashMap(super.getHeaders()).apply { customHeaders?.let { putAll(it) } }
}
