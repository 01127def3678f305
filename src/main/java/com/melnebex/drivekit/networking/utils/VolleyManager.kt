/*
 * Keeps one process-wide Volley request queue, built lazily from the application context on first
 * use, and adds requests to it with caching turned off unless the caller asks for it.
 */
package com.melnebex.drivekit.networking.utils

import android.content.Context

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley

@Suppress("unused")
class VolleyManager(context: Context) {

    companion object {
        @Volatile
        private var INSTANCE: VolleyManager? = null
        /**
         * The second null check inside the lock stops two threads that both saw null from each
         * building an instance; a context passed on later calls is ignored.
         */
        fun getInstance(context: Context) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: VolleyManager(context).also { INSTANCE = it }
            }
    }

    private val requestQueue: RequestQueue by lazy {
        // applicationContext is key, it keeps you from leaking the
        // Activity or BroadcastReceiver if someone passes one in.
        Volley.newRequestQueue(context.applicationContext)
    }

    fun <T> addToRequestQueue(req: Request<T>, shouldCache: Boolean = false) {
        // Volley caches requests by default, so only false needs a call; passing true keeps the
        // request's own setting.
        if (!shouldCache) {
            req.setShouldCache(shouldCache)
        }
        requestQueue.add(req)
    }
}
