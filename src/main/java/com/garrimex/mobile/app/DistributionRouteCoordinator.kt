/*
 * Turns distribution wizard actions into screen changes through onRouteChanged, and track choices
 * through onTrackSelected. Forward steps check their input first: continuing with no tracks does
 * nothing, and accepting rights stops at the first track that is not rightsReady and selects it
 * instead. Previous and next sort the tracks by position, then id, on every call. The completed
 * flag lets submittedAccepted call onDistributionComplete at most once per instance.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.DistributionDraft
import com.garrimex.mobile.feature.distribution.DistributionTrack

internal class DistributionRouteCoordinator(
    private val onRouteChanged: (DistributionScreen) -> Unit,
    private val onDistributionComplete: () -> Unit,
    private val onTrackSelected: (String) -> Unit,
) {
    /**
     * Set only by submittedAccepted and never cleared, so every later submitted draft is refused.
     */
    private var completed = false

    fun tracksBack() = onRouteChanged(DistributionScreen.CoverCrop)

    fun tracksContinue(tracks: List<DistributionTrack>) {
        if (tracks.isNotEmpty()) onRouteChanged(DistributionScreen.Rights)
    }

    fun openTrack(trackId: String) {
        onTrackSelected(trackId)
        onRouteChanged(DistributionScreen.TrackEditor)
    }

    fun editorDone() = onRouteChanged(DistributionScreen.Tracks)

    fun hasPrevious(tracks: List<DistributionTrack>, currentTrackId: String) =
        adjacentExists(tracks, currentTrackId, -1)

    fun hasNext(tracks: List<DistributionTrack>, currentTrackId: String) =
        adjacentExists(tracks, currentTrackId, 1)

    fun editorPrevious(tracks: List<DistributionTrack>, currentTrackId: String) =
        selectAdjacent(tracks, currentTrackId, -1)

    fun editorNext(tracks: List<DistributionTrack>, currentTrackId: String) =
        selectAdjacent(tracks, currentTrackId, 1)

    fun rightsBack() = onRouteChanged(DistributionScreen.Tracks)

    /**
     * Returns true only after routing to Destinations; otherwise it selects the first unready
     * track in list order, not sorted order, and leaves the screen unchanged.
     */
    fun rightsAccepted(draft: DistributionDraft): Boolean {
        val unresolved = draft.tracks.firstOrNull { !it.rightsReady }
        return if (unresolved == null) {
            onRouteChanged(DistributionScreen.Destinations)
            true
        } else {
            onTrackSelected(unresolved.id)
            false
        }
    }

    fun destinationsBack() = onRouteChanged(DistributionScreen.Rights)

    fun destinationsAccepted() = onRouteChanged(DistributionScreen.Review)

    fun reviewBack() = onRouteChanged(DistributionScreen.Destinations)

    fun submittedAccepted(draft: DistributionDraft): Boolean {
        // Refuses with no side effects if completion already ran, if the status is not exactly
        // "submitted", or if the draft is still editable; the flag is set before the callback, so
        // a call made during it is refused.
        if (completed || draft.status != "submitted" || draft.editable) return false
        completed = true
        onDistributionComplete()
        return true
    }

    // Tracks are ordered by position, then by id.
    private fun selectAdjacent(
        tracks: List<DistributionTrack>,
        currentTrackId: String,
        offset: Int,
    ): Boolean {
        val ordered = tracks.sortedWith(compareBy(DistributionTrack::position, DistributionTrack::id))
        val current = ordered.indexOfFirst { it.id == currentTrackId }
        // If currentTrackId is not found, current is -1, so next selects the first sorted track
        // and previous returns false; at index 0, offset -1 reads getOrNull(-1), which is null,
        // and returns false.
        val adjacent = ordered.getOrNull(current + offset) ?: return false
        onTrackSelected(adjacent.id)
        return true
    }

    private fun adjacentExists(
        tracks: List<DistributionTrack>,
        currentTrackId: String,
        offset: Int,
    ): Boolean {
        val ordered = tracks.sortedWith(compareBy(DistributionTrack::position, DistributionTrack::id))
        val current = ordered.indexOfFirst { it.id == currentTrackId }
        return ordered.getOrNull(current + offset) != null
    }
}
