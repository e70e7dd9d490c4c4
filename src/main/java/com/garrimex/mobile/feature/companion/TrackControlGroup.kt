/*
 * Renders a release's rights summary as a completion card followed by a tappable list of tracks,
 * one row per summary row. Selection is hoisted: the caller supplies selectedTrackId and receives
 * the tapped row's id through onSelectTrack, so the highlight changes only when the caller passes
 * a new id back in.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.StudioMetricCard

@Composable
fun TrackControlGroup(
    summary: ReleaseRightsSummary,
    selectedTrackId: String,
    onSelectTrack: (String) -> Unit,
) {
    StudioMetricCard(
        label = "RIGHTS COMPLETION",
        value = summary.completionLabel,
        modifier = Modifier.testTag("rights-summary-card"),
        hint = summary.reviewNote,
    )
    // The empty message shows above the list rather than replacing it; with no rows the Column
    // below renders nothing.
    if (summary.rows.isEmpty()) {
        Text("No tracks in this release yet.", style = MaterialTheme.typography.bodyMedium)
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        // A row counts as selected by id equality. If selectedTrackId matches no row, none is
        // highlighted, and duplicate ids would highlight several. Test tags embed row.id, so they
        // are unique only when ids are.
        summary.rows.forEach { row ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 64.dp)
                    .selectable(
                        selected = row.id == selectedTrackId,
                        role = Role.Button,
                        onClick = { onSelectTrack(row.id) },
                    )
                    .testTag("rights-track-" + row.id)
                    .padding(vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives the title column the leftover width, so the status label on the
                // right keeps its natural size.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        text = row.title,
                        style = MaterialTheme.typography.bodyMedium,
                        fontWeight = if (row.id == selectedTrackId) FontWeight.Bold else FontWeight.Medium,
                    )
                    Text(
                        text = row.percentageLabel + " assigned",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // Colour follows row.ready, not statusLabel: a row with ready false shows its
                // status in the error colour whatever its text says.
                Text(
                    text = row.statusLabel,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = if (row.ready) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
                )
            }
            // A divider follows every row, including the last.
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
        }
    }
}
