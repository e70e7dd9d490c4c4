package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.DarkStudioPalette

/**
 * One release of the library. The list layout reuses the catalog row; the grid layout shows the
 * artwork over the title, the artists and, on My releases, the catalogue status.
 */
@Composable
internal fun LibraryReleaseTile(
    release: ReleaseCard,
    layout: LibraryLayout,
    isMy: Boolean,
    action: () -> Unit,
) {
    when (layout) {
        LibraryLayout.List -> Column(Modifier.testTag("library-release:${release.id}")) {
            ArtworkListItem(release, onOpen = action)
        }
        LibraryLayout.Grid -> Column(
            Modifier
                .fillMaxWidth()
                .clickable(onClick = action)
                .padding(4.dp)
                .testTag("library-release:${release.id}"),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            ArtworkPreview(artwork = release.artwork, title = release.title, size = 156.dp)
            Text(release.title, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            if (release.artistNames.isNotEmpty()) {
                Text(
                    release.artistNames.joinToString(", "),
                    style = MaterialTheme.typography.bodySmall,
                    color = DarkStudioPalette.secondaryText,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            if (isMy) release.catalogueStatus?.let { CatalogueBadge(it) }
        }
    }
}
