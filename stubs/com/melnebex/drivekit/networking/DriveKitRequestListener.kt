/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.networking

import com.android.volley.VolleyError

/**
 * Hears the answer to a DriveKitRequest, named by its identifier.
 */
interface DriveKitRequestListener {
    fun onResponse(identifier: String, response: String, headers: Map<String, String>)

    fun onErrorResponse(identifier: String, error: VolleyError)
}
