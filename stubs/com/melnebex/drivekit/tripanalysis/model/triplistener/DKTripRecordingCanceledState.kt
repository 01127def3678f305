/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis.model.triplistener

/**
 * A trip recording that was canceled.
 */
data class DKTripRecordingCanceledState(val localTripId: String)
