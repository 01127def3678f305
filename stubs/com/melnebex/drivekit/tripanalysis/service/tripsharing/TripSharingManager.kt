/*
 * Stand-in for MelneBex DriveKit, which no registry serves: a plain replacement written for this
 * project's callers. It keeps its state in memory and talks to no MelneBex server.
 */
package com.melnebex.drivekit.tripanalysis.service.tripsharing

import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.core.SynchronizationType
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.CreateTripSharingLinkStatus
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.DKTripSharingLink
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.GetTripSharingLinkStatus
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.RevokeTripSharingLinkStatus
import java.util.Date
import java.util.UUID

/**
 * Trip sharing links of the connected user: one active link at a time, kept in memory.
 */
internal object TripSharingManager {
    private var link: DKTripSharingLink? = null

    /**
     * Gives the active link.
     */
    @Suppress("UNUSED_PARAMETER")
    @Synchronized
    fun getLink(synchronizationType: SynchronizationType, callback: (GetTripSharingLinkStatus, DKTripSharingLink?) -> Unit) {
        val active = activeLink()
        when {
            !DriveKit.isUserConnected() -> callback(GetTripSharingLinkStatus.USER_NOT_CONNECTED, null)
            active == null -> callback(GetTripSharingLinkStatus.NO_ACTIVE_LINK, null)
            else -> callback(GetTripSharingLinkStatus.SUCCESS, active)
        }
    }

    /**
     * Creates a link valid for durationInSeconds from now.
     */
    @Synchronized
    fun createLink(durationInSeconds: Int, callback: (CreateTripSharingLinkStatus, DKTripSharingLink?) -> Unit) {
        when {
            !DriveKit.isUserConnected() -> callback(CreateTripSharingLinkStatus.USER_NOT_CONNECTED, null)
            durationInSeconds <= 0 -> callback(CreateTripSharingLinkStatus.INVALID_DURATION, null)
            activeLink() != null -> callback(CreateTripSharingLinkStatus.ACTIVE_LINK_ALREADY_EXISTS, link)
            else -> {
                val code = UUID.randomUUID().toString()
                val start = Date()
                link = DKTripSharingLink(code, "https://share.melnebex.example/$code", start,
                    Date(start.time + durationInSeconds * 1000L))
                callback(CreateTripSharingLinkStatus.SUCCESS, link)
            }
        }
    }

    /**
     * Revokes the active link.
     */
    @Synchronized
    fun revokeLink(callback: (RevokeTripSharingLinkStatus) -> Unit) {
        when {
            !DriveKit.isUserConnected() -> callback(RevokeTripSharingLinkStatus.USER_NOT_CONNECTED)
            activeLink() == null -> callback(RevokeTripSharingLinkStatus.NO_ACTIVE_LINK)
            else -> {
                link = null
                callback(RevokeTripSharingLinkStatus.SUCCESS)
            }
        }
    }

    private fun activeLink(): DKTripSharingLink? = link?.takeIf { it.endDate.after(Date()) }
}
