/*
 * Shows the load status of the selected track, then the release's rights. The two states are
 * handled separately, each with its own loading, error and refreshing text, and both error
 * branches call the same onRetry. Once release data is loaded, its items are summarized, the track
 * controls are drawn from that summary, and a review action can select the first track with
 * missing splits.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import com.garrimex.mobile.core.ui.StudioPrimaryAction

@Composable
internal fun TrackDetailScreen(
    track: LoadState<TrackDetail>,
    release: LoadState<ReleaseDetail>,
    selectedTrackId: String,
    onSelectTrack: (String) -> Unit,
    onRetry: () -> Unit,
    onBack: () -> Unit,
) {
    StudioContentColumn {
        // Loaded track data that is not refreshing adds nothing here, so the column then starts
        // directly with the rights section.
        when (track) {
            is LoadState.Error -> {
                Text("Could not load the selected track.", style = MaterialTheme.typography.bodyMedium)
                StudioPrimaryAction("Retry selected track", onRetry)
            }
            LoadState.Idle, LoadState.Loading ->
                Text("Loading selected track…", style = MaterialTheme.typography.bodySmall)
            is LoadState.Data -> if (track.refreshing) {
                Text("Refreshing selected track…", style = MaterialTheme.typography.bodySmall)
            }
        }

        when (release) {
            is LoadState.Data -> {
                val summary = release.items.rightsSummary()
                TrackControlGroup(summary, selectedTrackId, onSelectTrack)
                // The review action appears only when the summary names an incomplete track;
                // remember keeps one click lambda until onSelectTrack or that id changes.
                summary.firstIncompleteTrackId?.let { trackId ->
                    val onReview = remember(onSelectTrack, trackId) { { onSelectTrack(trackId) } }
                    StudioPrimaryAction(
                        "Review missing splits",
                        onReview,
                        Modifier.fillMaxWidth().testTag("rights-review-action"),
                    )
                }
                if (release.refreshing) {
                    Text("Refreshing rights…", style = MaterialTheme.typography.bodySmall)
                }
            }
            LoadState.Idle, LoadState.Loading ->
                Text("Loading release rights…", style = MaterialTheme.typography.bodyMedium)
            is LoadState.Error -> {
                Text("Could not load release rights.", style = MaterialTheme.typography.bodyMedium)
                StudioPrimaryAction("Retry", onRetry)
            }
        }
    }
}
