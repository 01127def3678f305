/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis

import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingCanceledState
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingConfirmedState
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingFinishedState
import com.melnebex.drivekit.tripanalysis.model.triplistener.DKTripRecordingStartedState
import com.melnebex.drivekit.tripanalysis.service.recorder.State
import com.melnebex.drivekit.tripanalysis.utils.TripResult

/**
 * Hears of trip recording; every method has an empty default.
 */
interface TripListener {
    fun sdkStateChanged(state: State) {}

    fun tripRecordingStarted(state: DKTripRecordingStartedState) {}

    fun tripRecordingFinished(state: DKTripRecordingFinishedState) {}

    fun tripRecordingConfirmed(state: DKTripRecordingConfirmedState) {}

    fun tripRecordingCanceled(state: DKTripRecordingCanceledState) {}

    fun tripFinished(result: TripResult) {}
}
