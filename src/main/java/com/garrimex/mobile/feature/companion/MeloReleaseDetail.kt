/*
 * Builds the Compose screens for a release's detail and a track's detail, plus a helper that turns
 * delivery status codes into display labels. MeloReleaseDetail measures its width, then places two
 * composable blocks either side by side or stacked: an artwork hero drawn by ReleaseArtworkHero,
 * and an action column whose content depends on whether the release role is "owner". Copy and
 * share go through PlatformActions, and each call's message is kept in local state and shown under
 * the cards; a takedown request is passed up to the caller as the release id. ReleaseArtworkHero
 * loads cover bytes through LocalArtworkLoader and keeps a loading flag beside the image, so the
 * cover shows a skeleton, the image or a placeholder. Where the locale is "my", the code picks the
 * hard-coded Burmese text, and otherwise it uses English.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.BlurredEdgeTreatment
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloArtworkKind
import com.garrimex.mobile.core.ui.MeloArtworkPlaceholder
import com.garrimex.mobile.core.ui.MeloSkeletonImage
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioBackButton
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec
import com.garrimex.mobile.core.ui.meloGoldReflection
import com.garrimex.mobile.core.ui.meloText
import kotlin.coroutines.cancellation.CancellationException
import org.jetbrains.compose.resources.decodeToImageBitmap

/**
 * Release detail screen inside StudioContentColumn; all data comes from the release argument, and
 * the only state held here is the last action message.
 */
@Composable
fun MeloReleaseDetail(
    release: ReleaseDetail,
    onBack: () -> Unit,
    onTrack: (TrackCard) -> Unit,
    actions: PlatformActions,
    onTakedown: (String) -> Unit,
) = StudioContentColumn {
    val strings = LocalMeloStrings.current
    // Holds the message from the last copy or share; null shows nothing, and each new action
    // replaces it; remember keeps it across recompositions only while this screen stays composed.
    var actionMessage by remember { mutableStateOf<String?>(null) }
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        StudioBackButton(onBack = onBack)
        Text(MeloText.Release.meloText(), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        // Reserves a 48dp slot on the right to offset the back button, so the weighted title sits
        // between two side slots.
        Spacer(Modifier.size(48.dp))
    }
    BoxWithConstraints(Modifier.fillMaxWidth()) {
        // The layout switches at 720dp; for example, a 600dp-wide window stacks hero over actions
        // with a 168dp cover, while 800dp gives two panes and a 260dp cover.
        val twoPane = maxWidth >= 720.dp
        // Hero and action blocks are held as composable lambdas so the same content can be dropped
        // into either the Row or the Column branch below.
        val hero = @Composable {
            ReleaseArtworkHero(release.artwork, release.title, if (twoPane) 260.dp else 168.dp) {
                Text(release.title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
                if (release.artistNames.isNotEmpty()) Text(release.artistNames.joinToString(", "), color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
                Text(
                    listOfNotNull(release.releaseType, release.trackCount?.let(strings::tracks), release.releaseDate?.let(strings::date)).joinToString(" · "),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
        }
        val actionable = @Composable {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp), horizontalAlignment = Alignment.Start) {
                // Any role string other than exactly "owner" gets only the credited note, with no
                // catalogue status card here and no takedown button further down.
                if (release.role != "owner") {
                    Text(
                        MeloText.YouReCreditedOnThisReleaseTheOwnerManagesIt.meloText(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                } else {
                    // The status card appears only for owners, and only when catalogueStatus is
                    // non-null.
                    release.catalogueStatus?.let { status ->
                        StudioCard {
                            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                                CatalogueBadge(status)
                                val livePlatforms = release.platforms.filter { it.status == "live" }
                                // Counts distinct platform ids among live entries, so live entries
                                // with ids a, a and b count as 2, while entries with other
                                // statuses are ignored.
                                val livePlatformCount = livePlatforms.map { it.platformId }.distinct().size
                                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                                    Text(
                                        when (status) {
                                            // English pluralizes only on exactly 1, so a count of
                                            // 0 reads "Live on 0 platforms".
                                            CatalogueStatus.Live -> if (strings.locale == "my") {
                                                "ပလက်ဖောင်း ${strings.count(livePlatformCount)} ခုတွင် လွှင့်တင်ထားသည်"
                                            } else {
                                                "Live on $livePlatformCount ${if (livePlatformCount == 1) "platform" else "platforms"}"
                                            }
                                            CatalogueStatus.Requested -> if (strings.locale == "my") {
                                                "ရွေးထားသော ပလက်ဖောင်းများမှ ဖြုတ်ချရန် တောင်းဆိုထားသည်"
                                            } else {
                                                "Removal requested on selected platforms"
                                            }
                                            CatalogueStatus.TakenDown -> if (strings.locale == "my") {
                                                "ပေးပို့ထားသော ပလက်ဖောင်းအားလုံးမှ ဖြုတ်ချပြီး"
                                            } else {
                                                "Removed from all currently delivered platforms"
                                            }
                                            else -> catalogueStatusDescription(status, strings.locale)
                                        },
                                        style = MaterialTheme.typography.bodyMedium,
                                    )
                                    // The "Since" line is shown only for Live; it uses the
                                    // smallest liveOn among live platforms and is left out when
                                    // none of them has a liveOn value.
                                    if (status == CatalogueStatus.Live) {
                                        livePlatforms.mapNotNull { it.liveOn }.minOrNull()?.let { liveOn ->
                                            Text(
                                                if (strings.locale == "my") "${strings.date(liveOn)} မှစ၍" else "Since ${strings.date(liveOn)}",
                                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                                style = MaterialTheme.typography.bodySmall,
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The Muziclink card is shown for every role whenever the release carries a
                // muziclinkUrl.
                release.muziclinkUrl?.let { link ->
                    StudioCard {
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Box(
                                Modifier
                                    .size(32.dp)
                                    .background(DarkStudioPalette.goldGradient, RoundedCornerShape(10.dp))
                                    .meloGoldReflection(RoundedCornerShape(10.dp)),
                                contentAlignment = Alignment.Center,
                            ) { Icon(NotificationGlyphs.link, null, Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onPrimary) }
                            // The heading stays "Muziclink" in every locale.
                            Text("Muziclink", style = MaterialTheme.typography.titleMedium)
                        }
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f), RoundedCornerShape(12.dp))
                                .padding(start = 12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // The link text takes the remaining width, so the copy button keeps
                            // its 48dp minimum height at the end of the row.
                            Text(link, Modifier.weight(1f), color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.bodySmall)
                            TextButton(
                                onClick = { actionMessage = actions.copy(link, "Muziclink").message },
                                modifier = Modifier.heightIn(min = 48.dp),
                            ) { Icon(NotificationGlyphs.copy, MeloText.Copy.meloText()) }
                        }
                        // Sharing passes the link with the release title, and the result message
                        // replaces any earlier copy message.
                        StudioPrimaryAction(
                            strings.get(MeloText.ShareMuziclink),
                            { actionMessage = actions.share(link, release.title).message },
                            Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(50),
                        )
                    }
                }
                // The raw action message is shown through strings.accountMessage and stays until
                // the next copy or share.
                actionMessage?.let { Text(strings.accountMessage(it), style = MaterialTheme.typography.bodySmall) }
                // The takedown button needs both the owner role and canRequestTakedown; it only
                // forwards the release id, and the hint text below appears under the same
                // condition.
                if (release.role == "owner" && release.canRequestTakedown) {
                    OutlinedButton(
                        onClick = { onTakedown(release.id) },
                        modifier = Modifier.fillMaxWidth().heightIn(min = 50.dp),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.outlinedButtonColors(
                            containerColor = MaterialTheme.colorScheme.error.copy(alpha = 0.08f),
                            contentColor = MaterialTheme.colorScheme.error,
                        ),
                        border = BorderStroke(1.dp, MaterialTheme.colorScheme.error.copy(alpha = 0.35f)),
                    ) { Icon(NotificationGlyphs.delete, null) }
                    Text(
                        MeloText.ChooseWhichLivePlatformsToRemoveThisReleaseFrom.meloText(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
        // In two-pane mode, both columns get equal weight and are aligned to the top.
        if (twoPane) {
            Row(horizontalArrangement = Arrangement.spacedBy(20.dp), verticalAlignment = Alignment.Top) {
                Box(Modifier.weight(1f)) { hero() }
                Box(Modifier.weight(1f)) { actionable() }
            }
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
                hero()
                actionable()
            }
        }
    }
}

/**
 * Track detail screen: a header, a card with artwork, title and optional duration, then a credits
 * card listing role and name pairs.
 */
@Composable
fun MeloTrackDetail(
    track: TrackDetail,
    onBack: () -> Unit,
) = StudioContentColumn {
    Row(verticalAlignment = Alignment.CenterVertically) {
        StudioBackButton(onBack = onBack)
        Text(MeloText.Track.meloText(), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, textAlign = TextAlign.Center)
        Spacer(Modifier.size(48.dp))
    }
    StudioCard {
        Column(Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            ArtworkPreview(track.artwork, track.title, size = 168.dp)
            Text(track.title, style = MaterialTheme.typography.headlineSmall, textAlign = TextAlign.Center)
            // The duration string is shown as given, and only when present.
            track.duration?.let { Text(it, color = MaterialTheme.colorScheme.onSurfaceVariant) }
        }
    }
    StudioCard {
        Text(MeloText.Credits.meloText(), style = MaterialTheme.typography.titleLarge)
        // With no credits, the empty message is shown and the forEach below draws no rows.
        if (track.credits.isEmpty()) Text(MeloText.NoCreditsAreAvailableForThisTrack.meloText(), color = MaterialTheme.colorScheme.onSurfaceVariant)
        track.credits.forEach { credit ->
            Row(Modifier.fillMaxWidth().heightIn(min = 48.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                // Role and name share the row equally, each with weight 1, and each row is at
                // least 48dp tall.
                Text(credit.role, Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurfaceVariant)
                Text(credit.name, Modifier.weight(1f))
            }
        }
    }
}

/**
 * For the "my" locale, five known status codes map to Burmese labels and any other code is
 * returned unchanged; otherwise the first character is uppercased, e.g. "requested" becomes
 * "Requested" and "" stays "".
 */
fun deliveryStatus(status: String, locale: String): String = if (locale == "my") when (status) {
    "completed" -> "ဖြုတ်ချပြီး"
    "processing" -> "ဆောင်ရွက်နေသည်"
    "requested" -> "ဖြုတ်ချရန် တောင်းဆိုထားသည်"
    "live" -> "လွှင့်တင်ထားသည်"
    "unknown" -> "အခြေအနေ မသိရပါ"
    else -> status
} else status.replaceFirstChar { it.uppercaseChar() }

/**
 * Hero card with a blurred backdrop of the cover, a darkening gradient, the cover itself, then the
 * caller's content in a centred column.
 */
@Composable
private fun ReleaseArtworkHero(
    url: SecureUrl?,
    title: String,
    coverSize: Dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    val loader = LocalArtworkLoader.current
    // Keyed on the URL string, so a new URL starts with loading true on its first frame, before
    // the producer runs, and shows the skeleton instead of the placeholder.
    val loading = remember(url?.value) { mutableStateOf(url != null) }
    // produceState restarts when the URL string or the loader changes, which cancels any load
    // still running for the previous key.
    val image by produceState<ImageBitmap?>(null, url?.value, loader) {
        // Clears the previous image so old artwork is not shown while the new URL loads.
        value = null
        loading.value = url != null
        try {
            // A null URL or a null result from the loader both leave the image null, which ends in
            // the placeholder once loading clears.
            value = url?.let { loader.load(it.value)?.decodeToImageBitmap() }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so a restarted or disposed producer really stops, instead
            // of being treated as a failed load.
            throw e
        } catch (e: Throwable) {
            // Artwork that fails to load or decode falls back to the placeholder.
            value = null
        } finally {
            // Runs on success, failure and cancellation; after a restart, the new run sets loading
            // back to true itself.
            loading.value = false
        }
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(26.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, DarkStudioPalette.glassBorder),
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // The same bitmap, blurred by 30dp and drawn at 55% alpha, fills the card behind
            // everything once it is decoded.
            image?.let {
                Image(
                    it,
                    null,
                    Modifier
                        .matchParentSize()
                        .blur(30.dp, BlurredEdgeTreatment.Unbounded)
                        .alpha(0.55f),
                    contentScale = ContentScale.Crop,
                )
            }
            // The scrim goes from 15% to 80% alpha top to bottom, darkening the backdrop most
            // behind the text area.
            Box(
                Modifier
                    .matchParentSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                DarkStudioPalette.heroScrim.copy(alpha = 0.15f),
                                DarkStudioPalette.heroScrim.copy(alpha = 0.55f),
                                DarkStudioPalette.heroScrim.copy(alpha = 0.80f),
                            ),
                        ),
                    ),
            )
            Column(
                Modifier.fillMaxWidth().padding(horizontal = 16.dp).padding(top = 22.dp, bottom = 18.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Surface(
                    Modifier
                        .size(coverSize)
                        .semantics {
                            // The description depends only on whether a URL exists, not on load
                            // success: title "Dawn" gives "Dawn artwork" with a URL and "Dawn
                            // artwork placeholder" without one.
                            contentDescription = "$title${if (url == null) " artwork placeholder" else " artwork"}"
                        },
                    shape = RoundedCornerShape(StudioPrimitiveSpec.artworkRadius),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    Box(contentAlignment = Alignment.Center) {
                        image?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                        // Three cover states: a decoded image; no image while loading shows the
                        // skeleton; no image after loading, from a missing URL, missing bytes or a
                        // failed decode, shows the album placeholder.
                        if (image == null) {
                            if (loading.value) MeloSkeletonImage(Modifier.fillMaxSize())
                            else MeloArtworkPlaceholder(MeloArtworkKind.Album, Modifier.fillMaxSize())
                        }
                    }
                }
                // Caller content is drawn under the cover in the same centred column, with 12dp
                // spacing.
                content()
            }
        }
    }
}
