/*
 * Tests the draft transforms chooseType, chooseReach, chooseRevenueScope and copySplitToAllTracks,
 * along with intakeFixedSplit. When a transform refuses a change it returns the same draft
 * instance, which the tests check with assertSame. New track and recipient ids come from the
 * nextId function passed in, here `id`.
 */
package com.garrimex.mobile.feature.releaseintake

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ReleaseIntakeReducerTest {
    /**
     * JUnit 4 creates a new test-class instance for each test method, so the counter starts at 0
     * in every test.
     */
    private var counter = 0
    /**
     * Returns a UUID-shaped string whose last 12 digits are the counter, zero-padded: the first
     * call ends in 000000000001.
     */
    private fun id() = "00000000-0000-4000-8000-%012d".format(++counter)

    /**
     * A fully signed agreement, so the test can see chooseReach clear the term ids, the acceptance
     * flag and the signature.
     */
    private val signed = IntakeAgreement(
        version = "v1",
        termIds = setOf("t1"),
        allTermsAccepted = true,
        signature = IntakeSignature(2f, listOf(listOf(IntakePoint(0.1f, 0.5f), IntakePoint(0.9f, 0.5f)))),
    )

    @Test
    fun droppingTracksNeedsConfirmation() {
        val album = ReleaseIntakeDraft(releaseType = IntakeReleaseType.EP, tracks = List(3) { IntakeTrack(id()) })
        // Shrinking a three-track EP to a Single without confirmedRemoval would drop tracks, so
        // the same draft comes back.
        assertSame(album, album.chooseType(IntakeReleaseType.Single, nextId = ::id))
        // With confirmation, only the first track is kept, unchanged.
        val single = album.chooseType(IntakeReleaseType.Single, confirmedRemoval = true, nextId = ::id)
        assertEquals(1, single.tracks.size)
        assertEquals(album.tracks.first(), single.tracks.single())
    }

    @Test
    fun growingToAnAlbumPadsBlankTracks() {
        val single = ReleaseIntakeDraft(tracks = listOf(IntakeTrack(id(), title = "One")))
        // Growing to an Album adds blank tracks with ids from nextId until the Album minimum is
        // reached.
        val album = single.chooseType(IntakeReleaseType.Album, nextId = ::id)
        assertEquals(IntakeReleaseType.Album.minimum, album.tracks.size)
    }

    @Test
    fun changingReachClearsTheAgreement() {
        val draft = ReleaseIntakeDraft(agreement = signed).chooseReach(IntakeReach.Local)
        assertTrue(draft.agreement.termIds.isEmpty())
        assertEquals(false, draft.agreement.allTermsAccepted)
        assertNull(draft.agreement.signature)
        assertEquals(false, draft.distribution.tiktokCopyrightManagement)
    }

    @Test
    fun aSingleCannotUsePerTrackSplits() {
        val single = ReleaseIntakeDraft(tracks = listOf(IntakeTrack(id())))
        // A one-track draft refuses PerTrack scope and returns the same instance.
        assertSame(single, single.chooseRevenueScope(IntakeRevenueScope.PerTrack))
    }

    @Test
    fun perTrackScopeGivesEveryTrackTheDefaultFive() {
        val ep = ReleaseIntakeDraft(releaseType = IntakeReleaseType.EP, tracks = List(2) { IntakeTrack(id(), artist = "Artist") })
        // Each track's clientId becomes a key in trackSplits, and every value uses DefaultFive
        // mode.
        val perTrack = ep.chooseRevenueScope(IntakeRevenueScope.PerTrack)
        assertEquals(ep.tracks.map { it.clientId }.toSet(), perTrack.revenue.trackSplits.keys)
        assertTrue(perTrack.revenue.trackSplits.values.all { it.mode == IntakeSplitMode.DefaultFive })
    }

    @Test
    fun anInvalidSplitIsNeverCopied() {
        val tracks = List(2) { IntakeTrack(id()) }
        val draft = ReleaseIntakeDraft(
            releaseType = IntakeReleaseType.EP,
            tracks = tracks,
            revenue = IntakeRevenue(IntakeRevenueScope.PerTrack, trackSplits = mapOf(tracks[0].clientId to IntakeSplit(IntakeSplitMode.Custom))),
        )
        // The source split is Custom with no recipients, so it fails validation and copying it to
        // all tracks leaves the draft untouched.
        assertSame(draft, draft.copySplitToAllTracks(tracks[0].clientId))
    }

    @Test
    fun fixedSplitsAddUpToOneHundred() {
        val split = intakeFixedSplit(IntakeSplitMode.DefaultFive, ::id)
        // intakeShareUnits maps "100" to 1,000,000 units, so a fixed split whose shares add up to
        // 1,000,000 units totals exactly 100%.
        assertEquals(1_000_000L, split.recipients.sumOf { intakeShareUnits(it.share)!! })
    }
}
