/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis.service.tripsharing.model

enum class GetTripSharingLinkStatus {
    SUCCESS,
    USER_NOT_CONNECTED,
    NO_ACTIVE_LINK
}
