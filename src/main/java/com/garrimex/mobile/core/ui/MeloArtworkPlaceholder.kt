/*
 * Fills the given area with a surfaceVariant box that shows a centered outline icon for missing
 * album, artist or studio artwork. The kind chooses both the accessibility message and the icon
 * through two separate when expressions. Adding a MeloArtworkKind value therefore needs a branch
 * in each.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.LibraryMusic
import androidx.compose.material.icons.outlined.MicNone
import androidx.compose.material.icons.outlined.PersonOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import kotlin.comparisons.minOf
import kotlin.ranges.coerceAtMost

@Composable
fun MeloArtworkPlaceholder(kind: MeloArtworkKind, modifier: Modifier = Modifier) {
    // This when is used as a value, so it must cover every enum entry; a new kind will not compile
    // until a message is added here.
    val text = when (kind) { MeloArtworkKind.Album -> MeloText.AlbumArtworkUnavailable; MeloArtworkKind.Artist -> MeloText.ArtistPhotoUnavailable; MeloArtworkKind.Studio -> MeloText.StudioImageUnavailable }
    val description = meloText(text)
    // Only the box carries the resolved message as its content description. The icon below passes
    // null, so screen readers announce the message once.
    BoxWithConstraints(modifier = modifier.background(MaterialTheme.colorScheme.surfaceVariant).semantics { contentDescription = description }, contentAlignment = Alignment.Center) {
        // Icon takes 7/16 of the smaller side, capped at 160dp
        val size = minOf(maxWidth, maxHeight) * 0.4375f; val icon = size.coerceAtMost(160.dp)
        val imageVector = when (kind) { MeloArtworkKind.Album -> Icons.Outlined.LibraryMusic; MeloArtworkKind.Artist -> Icons.Outlined.PersonOutline; MeloArtworkKind.Studio -> Icons.Outlined.MicNone }
        // Example: a 200dp by 300dp box gives min 200dp × 0.4375 = 87.5dp, while a 400dp square
        // gives 175dp, which is capped to 160dp.
        Icon(imageVector = imageVector, contentDescription = null, modifier = Modifier.size(icon), tint = MaterialTheme.colorScheme.onSurfaceVariant)
    }
}
