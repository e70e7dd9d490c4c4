/*
 * Tests the `TakedownState` reducer, which returns a new state plus a list of effects for the
 * caller to run. The cases cover history loading, platform selection on a candidate, and
 * submission. History requests are matched to their results by id, and a submission needs an
 * acknowledgement first. A failed submission keeps its idempotency key for the retry. Each test
 * builds its states by chaining `reduce` calls from a fresh state.
 */
package com.garrimex.mobile.feature.companion

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class TakedownStateTest {
    /**
     * The candidate has one available platform and one unavailable platform, and its baseline
     * "base-1" must appear in the submitted command.
     */
    private val candidate = TakedownCandidate(
        releaseId = "rel_1",
        title = "Night Songs",
        artwork = null,
        releaseType = null,
        liveSince = null,
        baseline = "base-1",
        publicLinksUncertain = null,
        platforms = listOf(
            TakedownPlatformOption("spotify", "Spotify", emptyList(), available = true),
            TakedownPlatformOption("joox", "JOOX", emptyList(), available = false),
        ),
    )

    @Test
    fun historyIsRequestedOnceUntilItLoads() {
        val opened = TakedownState().reduce(TakedownEvent.OpenHistory)
        // Opening the history emits a single History effect; opening it again while that load is
        // outstanding emits nothing.
        assertEquals(listOf(TakedownEffect.History(1, 1)), opened.effects)
        assertTrue(opened.state.reduce(TakedownEvent.OpenHistory).effects.isEmpty())
    }

    @Test
    fun aStaleHistoryResultIsIgnored() {
        val opened = TakedownState().reduce(TakedownEvent.OpenHistory).state
        val page = TakedownPage<TakedownHistoryItem>(emptyList(), 1, false, 0)
        // A result tagged 99 does not match the outstanding request, so the state stays equal; a
        // result tagged 1 is stored as the history.
        assertEquals(opened, opened.reduce(TakedownEvent.HistoryLoaded(99, page)).state)
        assertEquals(page, opened.reduce(TakedownEvent.HistoryLoaded(1, page)).state.history)
    }

    @Test
    fun selectingACandidatePicksOnlyAvailablePlatforms() {
        val selected = TakedownState().reduce(TakedownEvent.Selected(candidate)).state
        // Selecting the candidate preselects only the available platform and moves the sheet to
        // Review.
        assertEquals(setOf("spotify"), selected.selectedPlatformIds)
        assertEquals(TakedownSheet.Review, selected.sheet)
    }

    @Test
    fun submitNeedsAcknowledgementAndARetryKeepsTheKey() {
        val selected = TakedownState().reduce(TakedownEvent.Selected(candidate)).state
        // Before the user acknowledges, Submit produces no effect.
        assertTrue(selected.reduce(TakedownEvent.Submit("k1")).effects.isEmpty())
        val submitted = selected.reduce(TakedownEvent.Acknowledged(true)).state.reduce(TakedownEvent.Submit("k1"))
        val command = (submitted.effects.single() as TakedownEffect.Submit).command
        // The command carries the release id, the selected platform ids as a list, the candidate's
        // baseline and the key.
        assertEquals(TakedownCommand("rel_1", listOf("spotify"), "base-1", "k1"), command)
        // A network failure clears the in-flight mutation request, which allows another Submit.
        val failed = submitted.state.reduce(TakedownEvent.MutationFinished(submitted.state.mutationRequest!!, failure = CompanionFailure.Network)).state
        assertNull(failed.mutationRequest)
        // The retry passes "k2", but the command still carries "k1", so the server sees the same
        // idempotency key.
        assertEquals("k1", (failed.reduce(TakedownEvent.Submit("k2")).effects.single() as TakedownEffect.Submit).command.key)
    }

    @Test
    fun unavailablePlatformsCannotBeToggled() {
        val selected = TakedownState().reduce(TakedownEvent.Selected(candidate)).state
        // Toggling the unavailable platform returns a state equal to the one before.
        assertEquals(selected, selected.reduce(TakedownEvent.PlatformToggled("joox")).state)
    }
}
