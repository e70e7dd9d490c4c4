/*
 * Renders a release's control panel: a header card with artwork, title, track count and ID,
 * followed by rows for distribution, rights, music links and each track. ReleaseControlCard works
 * out every label from the ReleaseDetail first, then passes plain strings and optional click
 * handlers to ReleaseDetailRow. A row becomes tappable only when it gets a handler. Both track
 * rows and the rights row call onTrack, so the caller decides where a tap goes.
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
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.StudioCard

@Composable
fun ReleaseControlCard(
    release: ReleaseDetail,
    onTrack: (TrackCard) -> Unit,
    onMusicLinks: () -> Unit = {},
) {
    // A null release date falls back to the pending text instead of printing "null".
    val releaseDate = release.releaseDate?.let { "Release date $it" } ?: "Release date pending"
    // Only the first character is uppercased after lowercasing, so a name such as DRAFT becomes
    // Draft and any underscores stay as they are.
    val statusLabel = release.status.name.lowercase().replaceFirstChar { it.uppercase() }
    // The summary is computed once here and used for both the completion label and the track the
    // rights row opens.
    val rightsSummary = release.rightsSummary()
    val rightsLabel = rightsSummary.completionLabel
    val rightsStatus = release.rightsStatusLabel()
    // The rights row opens the first track whose rights are still incomplete, if any.
    val rightsAction = rightsSummary.firstIncompleteTrackId?.let { trackId ->
        release.tracks.firstOrNull { it.id == trackId }
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        StudioCard {
            Text(
                text = release.status.name.uppercase(),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = FontWeight.Bold,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                ArtworkPreview(
                    artwork = release.artwork,
                    title = release.title,
                    size = 54.dp,
                )
                Column(
                    modifier = Modifier.padding(start = 12.dp),
                    verticalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    Text(
                        text = release.title,
                        style = MaterialTheme.typography.titleMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Picks the singular only for exactly one track, so 0 gives "0 tracks" and 1
                    // gives "1 track".
                    Text(
                        text = "${release.tracks.size} ${if (release.tracks.size == 1) "track" else "tracks"}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = "Release ID ${release.id}",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
        ReleaseDetailRow(
            title = "Distribution",
            detail = releaseDate,
            trailing = statusLabel,
        )
        // When every track's rights are complete, rightsAction is null, so onClick is null and the
        // row shows a dimmed trailing label with no tap. Otherwise a tap opens that first
        // incomplete track.
        ReleaseDetailRow(
            title = "Rights and splits",
            detail = rightsLabel,
            trailing = rightsStatus,
            onClick = rightsAction?.let { track -> { onTrack(track) } },
        )
        // onMusicLinks defaults to an empty lambda, which is never null, so this row is always
        // tappable and its label is always in the primary color, even when the caller passes
        // nothing.
        ReleaseDetailRow(
            title = "Music links",
            detail = "Browse all music links",
            trailing = "View",
            onClick = onMusicLinks,
        )
        // Adds one row per track in list order. The number shown comes from track.position, not
        // from the list index.
        release.tracks.forEach { track ->
            ReleaseDetailRow(
                title = "${track.position}. ${track.title}",
                detail = "Track rights and status",
                trailing = "Open",
                onClick = { onTrack(track) },
            )
        }
    }
}

/**
 * Lays out a title and detail column with a trailing label, then draws a divider under the row.
 */
@Composable
private fun ReleaseDetailRow(
    title: String,
    detail: String,
    trailing: String,
    onClick: (() -> Unit)? = null,
) {
    // The clickable modifier is attached only when a handler exists, so rows without one give no
    // ripple and no click semantics.
    val clickableModifier = if (onClick != null) {
        Modifier.clickable(onClick = onClick)
    } else {
        Modifier
    }
    // Clickable comes before padding, so the touch area includes the 10dp vertical padding. The
    // 48dp minimum height keeps each row at least that tall.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .then(clickableModifier)
            .padding(vertical = 10.dp),
    ) {
        // The weight gives this column all the width the trailing label does not use, which pushes
        // the label to the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.Medium,
            )
            Text(
                text = detail,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        Text(
            text = trailing,
            color = if (onClick == null) {
                MaterialTheme.colorScheme.onSurfaceVariant
            } else {
                MaterialTheme.colorScheme.primary
            },
            style = MaterialTheme.typography.labelSmall,
        )
    }
    // The divider is emitted next to the Row in the caller's Column, so it also gets that Column's
    // 10dp spacing, and it follows the last row too.
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f))
}
