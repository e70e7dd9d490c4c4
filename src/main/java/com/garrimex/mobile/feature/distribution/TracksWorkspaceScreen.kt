/*
 * Renders the track work queue as one lazily built list: a header item with track and needs-work
 * counts plus add, back and continue actions, followed by one tappable card per track. All data
 * comes from the passed TrackWorkspaceState and every user action is forwarded through the
 * callbacks, so the screen holds no state of its own.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioMetricCard
import com.garrimex.mobile.core.ui.StudioRow
import com.garrimex.mobile.core.ui.StudioStickyAction

@Composable
fun TracksWorkspaceScreen(
    state: TrackWorkspaceState,
    onTrackSelected: (String) -> Unit,
    onAddTrack: () -> Unit,
    onBack: () -> Unit = {},
    onContinue: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    LazyColumn(modifier = modifier.fillMaxSize()) {
        item(key = "track-queue-heading") {
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 17.dp, vertical = 16.dp), verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md)) {
                Text("Work Queue", style = MaterialTheme.typography.headlineSmall)
                Text("Finish the tracks that need work first.", style = MaterialTheme.typography.bodyMedium)
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm), verticalAlignment = Alignment.Top) {
                    StudioMetricCard(label = "Tracks", value = state.items.size.toString(), modifier = Modifier.weight(1f))
                    // Both counts come from state.items, so with five tracks of which two need
                    // work the cards read 5 and 2.
                    StudioMetricCard(label = "Needs work", value = state.items.count { it.needsWork }.toString(), modifier = Modifier.weight(1f))
                }
                StudioStickyAction(
                    label = "Add track",
                    onClick = onAddTrack,
                )
                OutlinedButton(onClick = onBack, modifier = Modifier.fillMaxWidth()) { Text("Back") }
                // Continue stays disabled while the track list is empty; Back is always enabled.
                Button(onClick = onContinue, enabled = state.items.isNotEmpty(), modifier = Modifier.fillMaxWidth()) { Text("Continue") }
            }
        }

        // Cards follow state.needsWorkFirst, not state.items; each id serves as the item key, so
        // ids must be unique and differ from the header key or LazyColumn will fail.
        items(state.needsWorkFirst, key = { it.id }) { item ->
            StudioCard(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onTrackSelected(item.id) }
                    .padding(horizontal = 17.dp, vertical = 8.dp),
            ) {
                // The chip reads Needs work or Ready from the needsWork flag alone.
                StudioRow(
                    title = "${item.canonicalLabel} · ${item.title}",
                    detail = "Master ${item.masterState} · Karaoke ${item.karaokeState}",
                    chip = if (item.needsWork) "Needs work" else "Ready",
                )
            }
        }
    }
}
