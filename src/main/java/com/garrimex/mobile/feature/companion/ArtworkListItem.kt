/*
 * Renders release cards as clickable rows with an artwork thumbnail, and loads that artwork
 * through whichever ArtworkLoader the composition provides, by default HttpArtworkLoader.
 * ArtworkListItem first derives a StudioReleaseRow from the card, then draws ArtworkPreview beside
 * the row's first two detail lines. ArtworkPreview turns the optional URL into a presentation,
 * fetches and decodes the bytes inside produceState, and shows a skeleton, the image or the
 * caller's fallback. Providing a different LocalArtworkLoader changes where the bytes come from
 * without touching either composable.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.MeloSkeletonImage
import com.garrimex.mobile.core.ui.StudioNavigationChevron
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec

import io.ktor.client.HttpClient

import java.util.concurrent.CancellationException

import org.jetbrains.compose.resources.decodeToImageBitmap

/**
 * Being a static local, providing a new loader recomposes everything below the provider instead of
 * tracking individual reads.
 */
val LocalArtworkLoader = staticCompositionLocalOf<ArtworkLoader> { HttpArtworkLoader }

/**
 * Built on the first read and reused by every later read; the default lazy mode synchronizes that
 * first build across threads.
 */
internal val artworkHttpClient by lazy { HttpClient() }

/**
 * A null URL yields no presentation, which ArtworkPreview treats as the Empty state with no load
 * attempt.
 */
fun artworkPresentation(artwork: SecureUrl?, crop: ArtworkCrop): ArtworkPresentation? =
    artwork?.let { ArtworkPresentation(url = it.value, crop = crop) }

/**
 * The order of details is relied on: index 0 is the status label, index 1 the release date, index
 * 2 the artwork note; ArtworkListItem reads only the first two.
 */
fun studioReleaseRow(item: ReleaseCard): StudioReleaseRow =
    StudioReleaseRow(
        title = item.title,
        details = listOf(
            item.status.toStudioStatusLabel(),
            item.releaseDate?.let { "Release date $it" } ?: "Release date pending",
            if (item.artwork == null) "Artwork placeholder ready" else "Artwork secured",
        ),
        actionLabel = "View details",
        distributionDraftId = null,
    )

/**
 * For "  neon  night drive " the trimmed words are neon, night, drive, and the first two give
 * "NN"; a blank title splits into one empty word, which the filter drops, so the joined result is
 * blank and "MN" is returned instead.
 */
fun artworkFallbackInitials(title: String): String =
    title.trim()
        .split(Regex("\\s+"))
        .filter { it.isNotBlank() }
        .take(2)
        .joinToString(separator = "") { it.first().uppercase() }
        .ifBlank { "MN" }

@Composable
fun ArtworkListItem(
    item: ReleaseCard,
    onOpen: () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onOpen),
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        val row = studioReleaseRow(item)
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 10.dp, vertical = 15.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ArtworkPreview(
                artwork = item.artwork,
                title = item.title,
                size = 54.dp,
            )
            Column(modifier = Modifier.weight(1f).padding(start = 11.dp)) {
                Text(
                    text = row.title,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.titleSmall,
                )
                // Live is tinted success and Draft warning; Review, Scheduled and Takedown all use
                // the theme primary colour.
                Text(
                    text = row.details[0],
                    style = MaterialTheme.typography.labelSmall,
                    color = when (item.status) {
                        ReleaseStatus.Live -> DarkStudioPalette.success
                        ReleaseStatus.Draft -> DarkStudioPalette.warning
                        else -> MaterialTheme.colorScheme.primary
                    },
                )
                Text(
                    text = row.details[1],
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
            StudioNavigationChevron()
        }
    }
}

@Composable
fun ArtworkPreview(
    artwork: SecureUrl?,
    title: String,
    crop: ArtworkCrop = ArtworkCrop.Square,
    size: Dp = 72.dp,
    cornerRadius: Dp? = null,
    contentScale: ContentScale = ContentScale.Crop,
    fallback: @Composable () -> Unit = {},
) {
    val presentation = artworkPresentation(artwork, crop)
    val artworkLoader = LocalArtworkLoader.current
    // Keying on the URL and the loader restarts the producer, cancelling any running load,
    // whenever either changes.
    val loadState by produceState<ArtworkLoadState>(
        initialValue = if (presentation == null) ArtworkLoadState.Empty else ArtworkLoadState.Loading,
        key1 = presentation?.url,
        key2 = artworkLoader,
    ) {
        // The produced state outlives a key change, so it is reset here; without this a new URL
        // would keep showing the previous bitmap until its load finished.
        value = if (presentation == null) ArtworkLoadState.Empty else ArtworkLoadState.Loading
        if (presentation == null) return@produceState
        // Cancellation must propagate; any other failure shows the error state.
        value = try {
            // A null result from the loader counts as an error, and a decoding exception lands in
            // the catch below, so both show the fallback.
            artworkLoader.load(presentation.url)?.let { ArtworkLoadState.Loaded(it.decodeToImageBitmap()) } ?: ArtworkLoadState.Error
        } catch (cancellation: CancellationException) {
            throw cancellation
        } catch (_: Throwable) {
            ArtworkLoadState.Error
        }
    }
    // A circle crop ignores cornerRadius; otherwise the explicit radius wins over the shared
    // artwork radius.
    val shape: Shape = if (crop == ArtworkCrop.Circle) {
        CircleShape
    } else {
        cornerRadius?.let { RoundedCornerShape(it) } ?: RoundedCornerShape(StudioPrimitiveSpec.artworkRadius)
    }
    Surface(
        modifier = Modifier
            .size(size)
            .semantics {
                // The description depends only on whether a URL was given, so a failed load is
                // still announced as artwork; the inner Image passes null to avoid a second
                // announcement.
                contentDescription = if (artwork == null) "$title artwork placeholder" else "$title artwork"
            },
        shape = shape,
        color = MaterialTheme.colorScheme.surfaceVariant,
    ) {
        Box(contentAlignment = Alignment.Center) {
            when (val state = loadState) {
                // The default fallback draws nothing, leaving only the surfaceVariant background
                // visible.
                ArtworkLoadState.Empty, ArtworkLoadState.Error -> fallback()
                ArtworkLoadState.Loading -> MeloSkeletonImage(modifier = Modifier.fillMaxSize())
                is ArtworkLoadState.Loaded -> Image(
                    bitmap = state.bitmap,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = contentScale,
                )
            }
        }
    }
}

/**
 * The when has no else branch, so adding a ReleaseStatus value stops compilation until it gets a
 * label here.
 */
private fun ReleaseStatus.toStudioStatusLabel(): String =
    when (this) {
        ReleaseStatus.Live -> "Live"
        ReleaseStatus.Draft -> "Draft"
        ReleaseStatus.Review -> "In review"
        ReleaseStatus.Scheduled -> "Scheduled"
        ReleaseStatus.Takedown -> "Takedown"
    }
