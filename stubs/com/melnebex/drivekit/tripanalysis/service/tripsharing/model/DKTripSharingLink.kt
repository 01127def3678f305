/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis.service.tripsharing.model

import java.util.Date

/**
 * A link that shows the user's trips from startDate to endDate.
 */
data class DKTripSharingLink(val code: String, val url: String, val startDate: Date, val endDate: Date)
