/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.core

import android.app.Application
import com.melnebex.drivekit.core.networking.DriveKitListener
import com.melnebex.drivekit.core.networking.RequestError
import com.melnebex.drivekit.tripanalysis.DriveKitTripAnalysis

/**
 * DriveKit's core: the API key, the connected user and the listeners told of the connection.
 */
object DriveKit {
    internal var application: Application? = null
        private set
    private var apiKey: String? = null
    private var userId: String? = null
    private var connected = false
    internal val listeners = LinkedHashSet<DriveKitListener>()

    /**
     * The stand-in has no auto-init: the app initializes it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun isAutoInitEnabled(application: Application): Boolean = false

    fun isInitialized(): Boolean = application != null

    fun initialize(application: Application) {
        this.application = application
    }

    @Synchronized
    fun setApiKey(apiKey: String) {
        this.apiKey = apiKey
    }

    /**
     * Connects the user when an API key is set and tells each listener onConnected; with no key
     * the listeners hear onAuthenticationError(UNAUTHENTICATED).
     */
    fun setUserId(userId: String) {
        val authenticated = synchronized(this) {
            if (!apiKey.isNullOrEmpty()) {
                this.userId = userId
                connected = true
            }
            connected
        }
        listeners().forEach {
            if (authenticated) it.onConnected() else it.onAuthenticationError(RequestError.UNAUTHENTICATED)
        }
    }

    @Synchronized
    fun getConfig(): DriveKitConfig = DriveKitConfig(apiKey, userId)

    @Synchronized
    fun isUserConnected(): Boolean = connected

    /**
     * Disconnects the user and forgets the key, the user and the trip metadata.
     */
    fun reset() {
        synchronized(this) {
            apiKey = null
            userId = null
            connected = false
        }
        DriveKitTripAnalysis.clearTripMetaData()
        listeners().forEach { it.onDisconnected() }
    }

    /**
     * Each listener is kept once.
     */
    @Synchronized
    fun addDriveKitListener(listener: DriveKitListener) {
        listeners.add(listener)
    }

    @Synchronized
    private fun listeners(): List<DriveKitListener> = listeners.toList()
}
