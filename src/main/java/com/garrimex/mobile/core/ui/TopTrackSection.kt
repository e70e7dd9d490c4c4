/*
 * Shows a "Top tracks" heading followed by one TopTrackItem per ranking, in list order, with
 * dividers between them. An empty list shows a fallback message under the heading instead. Items
 * sit in a plain Column, so every entry is composed at once.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.model.Ranking

@Composable
fun TopTrackSection(
    tracks: List<Ranking>,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GarriMexSectionHeading(title = "Top tracks")

        // The heading always appears, so an empty section still has its title above the message.
        if (tracks.isEmpty()) {
            Text(
                text = "No track rankings are available.",
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        } else {
            // For three tracks, dividers follow indexes 0 and 1 only, since lastIndex is 2; a
            // single track gets no divider.
            tracks.forEachIndexed { index, track ->
                TopTrackItem(ranking = track)
                // Dividers only between items, not after the last one
                if (index != tracks.lastIndex) {
                    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
                }
            }
        }
    }
}
