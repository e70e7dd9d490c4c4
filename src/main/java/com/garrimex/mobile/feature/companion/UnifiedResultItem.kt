/*
 * Turns a search result into the action its row performs and draws that row. The composable
 * computes the action once from the extension, then uses that same value for the click handler and
 * the trailing label. An Unavailable action leaves the row without a click handler and shows a
 * muted "Unavailable" label.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// Maps a search result to the action its row triggers.
fun SearchResult.action(): SearchAction = when (type) {
    // A release opens by its own id and needs no other context.
    SearchType.Release -> SearchAction.OpenRelease(id)
    SearchType.Track -> {
        // Copied to a local so the null check covers the same value passed to OpenTrack; a track
        // without a release id cannot open and becomes Unavailable.
        val release = releaseId
        if (release != null) SearchAction.OpenTrack(release, id)
        else SearchAction.Unavailable("Release context is unavailable")
    }
    // Help and Document share one path: a non-null targetUrl becomes OpenHttps, and a null one
    // becomes Unavailable.
    SearchType.Help,
    SearchType.Document -> targetUrl?.let(SearchAction::OpenHttps)
        ?: SearchAction.Unavailable("This resource does not include an approved link")
}

@Composable
fun UnifiedResultItem(item: SearchResult, onAction: (SearchAction) -> Unit) {
    // Both the click handler and the label read this one value, so they always agree.
    val action = item.action()
    val unavailable = action is SearchAction.Unavailable
    // An empty Modifier adds no click handler, so unavailable rows ignore taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .then(
                if (unavailable) Modifier
                else Modifier.clickable { onAction(action) },
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The weight lets the row take the column's spare height above the divider within the 64dp
        // minimum.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weighted so the text takes the leftover width and the trailing label keeps its full
            // size.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Single line with ellipsis keeps long titles from growing the row.
                Text(
                    item.title,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    item.subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Used as an expression, this when must cover every action type.
            Text(
                when (action) {
                    is SearchAction.OpenRelease,
                    is SearchAction.OpenTrack -> "Open"
                    is SearchAction.OpenHttps -> "View"
                    is SearchAction.Unavailable -> "Unavailable"
                },
                style = MaterialTheme.typography.labelSmall,
                color = if (unavailable) MaterialTheme.colorScheme.onSurfaceVariant
                else MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // Separates adjacent results.
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
    }
}
