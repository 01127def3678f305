/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.networking

/**
 * Hears the parsed answer to a PostRequest and its headers.
 */
interface PostRequestListener<T> {
    fun onResponse(response: T, headers: Map<String, String>)
}
