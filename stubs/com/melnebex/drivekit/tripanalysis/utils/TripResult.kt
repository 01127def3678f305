/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis.utils

/**
 * The outcome of a recorded trip once analysed.
 */
data class TripResult(val localTripId: String, val itinId: String?)
