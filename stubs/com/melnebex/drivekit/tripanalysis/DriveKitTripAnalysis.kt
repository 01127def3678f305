/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis

import android.os.Handler
import android.os.Looper
import com.melnebex.drivekit.tripanalysis.entity.TripNotification
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingFinishedState
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingStartedState
import com.melnebex.drivekit.tripanalysis.service.recorder.State
import java.util.UUID

/**
 * Trip recording. The stand-in has no sensors, so a trip runs from startTrip to stopTrip; the
 * listeners are told on the main looper.
 */
object DriveKitTripAnalysis {
    internal val listeners = LinkedHashSet<TripListener>()
    private val tripMetaData = HashMap<String, String>()
    private var tripNotification: TripNotification? = null
    private var stopTimeOut = 0
    private var autoStart = false
    private var localTripId: String? = null

    fun initialize(tripNotification: TripNotification) {
        setTripNotification(tripNotification)
    }

    /**
     * Each listener is kept once.
     */
    @Synchronized
    fun addTripListener(listener: TripListener) {
        listeners.add(listener)
    }

    /**
     * Seconds without movement after which a trip would end on its own.
     */
    @Synchronized
    fun setStopTimeOut(timeOut: Int) {
        stopTimeOut = timeOut
    }

    @Synchronized
    fun setTripNotification(tripNotification: TripNotification) {
        this.tripNotification = tripNotification
    }

    /**
     * Tags the trips with value under key; a null value removes the key.
     */
    @Synchronized
    fun updateTripMetaData(key: String, value: String?) {
        if (value == null) tripMetaData.remove(key) else tripMetaData[key] = value
    }

    @Synchronized
    fun getTripMetaData(): Map<String, String>? = HashMap(tripMetaData)

    @Synchronized
    fun activateAutoStart(activate: Boolean) {
        autoStart = activate
    }

    @Synchronized
    fun isTripRunning(): Boolean = localTripId != null

    /**
     * Starts a recording unless one is running.
     */
    fun startTrip() {
        val tripId = synchronized(this) {
            if (localTripId != null) return
            UUID.randomUUID().toString().also { localTripId = it }
        }
        tell { it.sdkStateChanged(State.STARTING) }
        tell { it.tripRecordingStarted(DKTripRecordingStartedState(tripId)) }
        tell { it.sdkStateChanged(State.RUNNING) }
    }

    /**
     * Ends the running recording; the listeners then hear INACTIVE.
     */
    fun stopTrip() {
        val tripId = synchronized(this) {
            localTripId.also { localTripId = null } ?: return
        }
        tell { it.sdkStateChanged(State.STOPPING) }
        tell { it.tripRecordingFinished(DKTripRecordingFinishedState(tripId)) }
        tell { it.sdkStateChanged(State.INACTIVE) }
    }

    /**
     * Trips are never held back here, so none waits to be posted again.
     */
    fun checkTripToRepost() {
    }

    @Synchronized
    internal fun clearTripMetaData() {
        tripMetaData.clear()
    }

    private fun tell(event: (TripListener) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            synchronized(this) { listeners.toList() }.forEach(event)
        }
    }
}
