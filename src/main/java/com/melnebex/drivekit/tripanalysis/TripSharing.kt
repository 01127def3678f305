/*
 * Public entry point for trip sharing links. It reports access and forwards get, create and revoke
 * requests with their callbacks to TripSharingManager. That manager reports a status, plus the
 * link or null for get and create.
 */
package com.melnebex.drivekit.tripanalysis

import com.melnebex.drivekit.core.SynchronizationType
import com.melnebex.drivekit.core.access.AccessType
import com.melnebex.drivekit.core.access.DriveKitAccess
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.CreateTripSharingLinkStatus
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.DKTripSharingLink
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.GetTripSharingLinkStatus
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.RevokeTripSharingLinkStatus
import com.melnebex.drivekit.tripanalysis.service.tripsharing.TripSharingManager

object TripSharing {

    /**
     * True only when DriveKitAccess grants the TRIP_SHARING access type; the methods below call
     * the manager without checking it.
     */
    fun isAvailable(): Boolean =
        DriveKitAccess.hasAccess(AccessType.TRIP_SHARING)

    /**
     * Uses DEFAULT synchronization unless the caller picks another type.
     */
    fun getLink(
        synchronizationType: SynchronizationType = SynchronizationType.DEFAULT,
        callback: ((status: GetTripSharingLinkStatus, link: DKTripSharingLink?) -> Unit)
    ) {
        TripSharingManager.getLink(
            synchronizationType,
            callback
        )
    }

    /**
     * The duration is passed through in seconds unchanged; no range is checked here.
     */
    fun createLink(
        durationInSeconds: Int,
        callback: ((status: CreateTripSharingLinkStatus, link: DKTripSharingLink?) -> Unit)
    ) {
        TripSharingManager.createLink(
            durationInSeconds,
            callback
        )
    }

    fun revokeLink(callback: (status: RevokeTripSharingLinkStatus) -> Unit) {
        TripSharingManager.revokeLink(callback)
    }
}
