/*
 * Checks trip sharing against DriveKit's connection state, recording each callback's status and
 * link in answers and comparing that list in call order. The assertions read answers right after
 * the calls, so they expect each callback to have run before its call returns. The first test
 * follows one link through create, get, revoke and get again. The second test makes each refusal
 * in turn: not connected, bad duration, nothing to revoke, and a link that already exists.
 */
package com.melnebex.drivekit.tripanalysis

import com.melnebex.drivekit.core.DriveKit
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.CreateTripSharingLinkStatus
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.DKTripSharingLink
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.GetTripSharingLinkStatus
import com.melnebex.drivekit.tripanalysis.service.tripsharing.model.RevokeTripSharingLinkStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TripSharingTest {
    /**
     * Holds status and link pairs in callback order, with null where a revoke answers or a
     * callback drops the link. JUnit builds a new instance for each test, so the list starts empty
     * every time.
     */
    private val answers = mutableListOf<Pair<Enum<*>, DKTripSharingLink?>>()

    @After
    fun disconnect() = DriveKit.reset()

    @Test
    fun createGetAndRevokeALink() {
        // The key has to come before setUserId, which connects the user only when a key is already
        // set.
        DriveKit.setApiKey("api-key")
        DriveKit.setUserId("driver")
        assertTrue(TripSharing.isAvailable())

        TripSharing.createLink(3600) { status, link -> answers += status to link }
        TripSharing.getLink { status, link -> answers += status to link }
        TripSharing.revokeLink { answers += it to null }
        TripSharing.getLink { status, link -> answers += status to link }

        // The first entry is the create answer, and !! fails the test if it carries no link.
        val link = answers[0].second!!
        assertEquals(3_600_000L, link.endDate.time - link.startDate.time)
        // Get is expected to return a link equal to the created one, and a get after the revoke
        // answers NO_ACTIVE_LINK with no link.
        assertEquals(listOf(CreateTripSharingLinkStatus.SUCCESS to link, GetTripSharingLinkStatus.SUCCESS to link,
            RevokeTripSharingLinkStatus.SUCCESS to null, GetTripSharingLinkStatus.NO_ACTIVE_LINK to null), answers)
    }

    @Test
    fun eachRefusalAnswersItsOwnStatus() {
        // No key or user is set here, so the next create answers USER_NOT_CONNECTED.
        assertFalse(TripSharing.isAvailable())
        TripSharing.createLink(3600) { status, link -> answers += status to link }
        DriveKit.setApiKey("api-key")
        DriveKit.setUserId("driver")
        // A duration of zero is refused with INVALID_DURATION even while connected.
        TripSharing.createLink(0) { status, link -> answers += status to link }
        // Nothing has been created yet, so this revoke answers NO_ACTIVE_LINK.
        TripSharing.revokeLink { answers += it to null }
        TripSharing.createLink(60) { status, _ -> answers += status to null }
        TripSharing.createLink(60) { status, _ -> answers += status to null }
        TripSharing.revokeLink { answers += it to null }

        // Compares only the statuses, in the order the calls were made.
        assertEquals(listOf(CreateTripSharingLinkStatus.USER_NOT_CONNECTED, CreateTripSharingLinkStatus.INVALID_DURATION,
            RevokeTripSharingLinkStatus.NO_ACTIVE_LINK, CreateTripSharingLinkStatus.SUCCESS,
            CreateTripSharingLinkStatus.ACTIVE_LINK_ALREADY_EXISTS, RevokeTripSharingLinkStatus.SUCCESS),
            answers.map { it.first })
    }
}
