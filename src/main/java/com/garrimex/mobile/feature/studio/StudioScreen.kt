/*
 * Renders the studio screen. StudioHost collects StudioComponent state, starts loads, and shows
 * one of three views: a loading skeleton, an error panel, or a content layout. The content layout
 * is side by side at 700 dp and wider and stacked below that. Both content layouts compose
 * StudioHero, a photo pager with page indicators and the title block, and StudioBody, the
 * notification opt-in card plus a list of capabilities. ManagedArtwork loads each remote image
 * through the loader from LocalArtworkLoader and falls back to a placeholder with an optional
 * retry. Scroll position and current photo are pushed back into the component, and user-facing
 * copy passes through studioCopy, which swaps in translations only for locale my.
 */
package com.garrimex.mobile.feature.studio

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.LocalMeloSkeletonReducedMotion
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.LocalGarriMexExtendedColors
import com.garrimex.mobile.core.ui.MeloArtworkKind
import com.garrimex.mobile.core.ui.MeloArtworkPlaceholder
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloGlassSurface
import com.garrimex.mobile.core.ui.MeloSkeletonImage
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioSecondaryAction
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.core.ui.meloGlassSource
import com.garrimex.mobile.core.ui.meloText
import com.garrimex.mobile.core.ui.studioBottomClearance
import com.garrimex.mobile.feature.companion.LocalArtworkLoader
import com.garrimex.mobile.feature.growth.RemoteArtwork
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch
import org.jetbrains.compose.resources.decodeToImageBitmap

/**
 * Shows one remote image, a skeleton while it loads, or a placeholder when the artwork is null or
 * loading fails. Any load or decode failure, including a null result from the loader, ends in
 * Missing rather than propagating, so a caller sees at most a retry button and never an exception.
 */
@Composable
fun ManagedArtwork(
    artwork: RemoteArtwork?,
    modifier: Modifier = Modifier,
    placeholderKind: MeloArtworkKind = MeloArtworkKind.Album,
    placeholderHeight: Dp? = null,
    retryLabel: String? = null,
) {
    val loader = LocalArtworkLoader.current
    // Keying on the URL and loader discards the retry counter and the produced state whenever
    // either changes, so a new image starts again from retry 0 and the previous image's bitmap is
    // not carried over.
    key(artwork?.url, loader) {
        // Bumping this counter restarts the load.
        var retry by remember { mutableIntStateOf(0) }
        // Restarts whenever the URL, loader or retry count changes. The initial value already
        // matches the first state the producer settles on, so a null artwork shows the placeholder
        // immediately and a non-null one shows the skeleton.
        val image by produceState<ManagedArtworkState>(
            initialValue = if (artwork == null) ManagedArtworkState.Missing else ManagedArtworkState.Pending,
            artwork?.url,
            loader,
            retry,
        ) {
            // Null artwork has nothing to fetch; the state stays Missing from its initial value.
            if (artwork == null) return@produceState
            // Resetting to Pending matters on a retry: the previous run left Missing, and without
            // this the placeholder and retry button would stay on screen while the new request
            // runs.
            value = ManagedArtworkState.Pending
            value = try {
                // requireNotNull turns a null result from the loader into an
                // IllegalArgumentException, which the generic catch below maps to Missing, the
                // same as any load or decode error.
                ManagedArtworkState.Loaded(requireNotNull(loader.load(artwork.url)).decodeToImageBitmap())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                ManagedArtworkState.Missing
            }
        }
        // The 48 dp minimum keeps the box, and the centered retry button, at a touchable size even
        // when the caller gives no size; the surfaceVariant background shows behind the skeleton
        // and placeholder.
        Box(
            modifier = modifier
                .defaultMinSize(48.dp, 48.dp)
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentAlignment = Alignment.TopCenter,
        ) {
            when (val current = image) {
                is ManagedArtworkState.Loaded -> Image(
                    bitmap = current.bitmap,
                    contentDescription = artwork?.alt,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
                ManagedArtworkState.Pending -> MeloSkeletonImage(Modifier.matchParentSize())
                ManagedArtworkState.Missing -> {
                    // With placeholderHeight set, the placeholder is a fixed-height band at the
                    // top, because the box aligns TopCenter, instead of filling the box; the hero
                    // passes 220 dp.
                    MeloArtworkPlaceholder(
                        placeholderKind,
                        if (placeholderHeight == null) {
                            Modifier.matchParentSize()
                        } else {
                            Modifier.fillMaxWidth().height(placeholderHeight)
                        },
                    )
                    // Retry is offered only for a real artwork that failed and only when the
                    // caller supplied a label; incrementing retry restarts produceState, which
                    // goes back to Pending and loads again.
                    if (artwork != null && retryLabel != null) {
                        StudioSecondaryAction(retryLabel, { retry++ }, Modifier.align(Alignment.Center))
                    }
                }
            }
        }
    }
}

/**
 * Entry composable for the screen; renders from the component's state flow and sends loads, scroll
 * changes and user actions back to the component.
 */
@Composable
internal fun StudioHost(model: StudioComponent, locale: String = "en") {
    val state by model.state.collectAsState()
    val strings = LocalMeloStrings.current
    // Loads on first composition and again when the component, the state's owner or the locale
    // changes; this path does not pass the refresh flag, unlike the retry buttons.
    LaunchedEffect(model, state.owner, locale) {
        model.load(locale)
    }
    // The initial value comes from state.scroll, so a recreated screen reopens at the position the
    // component last recorded; later changes to state.scroll do not move an existing scroll state.
    val scroll = rememberScrollState(state.scroll)
    LaunchedEffect(scroll, model) {
        // Every distinct scroll offset is reported to the component, which is how state.scroll
        // stays current for the restore above.
        snapshotFlow { scroll.value }.distinctUntilChanged().collect(model::scrollTo)
    }
    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Compared against the width available to this box, not the screen: a 720 dp pane gets the
        // two-column layout and a 699 dp pane gets the stacked one.
        val wide = maxWidth >= 700.dp
        // Skeleton while there is no content and either a load is running or no error has been
        // reported yet, which also covers the first frame before load has run.
        if (state.content == null && (state.loading || state.error == null)) {
            StudioSkeleton()
        } else if (state.content == null) {
            Column(
                Modifier
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                Text("Pro Studio", style = MaterialTheme.typography.headlineMedium)
                Text(
                    state.error?.let { studioCopy(strings.locale, it) }
                        ?: studioCopy(strings.locale, "Studio details are unavailable."),
                )
                if (!state.loading) {
                    StudioSecondaryAction(strings[MeloText.Retry], { model.load(locale, true) })
                }
            }
        } else if (wide) {
            // Wide layout: hero and body share the width equally and scroll together as one row,
            // with only the top safe-drawing inset applied.
            Row(
                Modifier
                    .fillMaxSize()
                    .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Top))
                    .verticalScroll(scroll)
                    .studioBottomClearance()
                    .padding(20.dp),
                horizontalArrangement = Arrangement.spacedBy(28.dp),
            ) {
                // Clipping rounds the hero's corners because in this layout it sits inside the
                // page padding rather than running edge to edge.
                StudioHero(state, model, Modifier.weight(1f).clip(RoundedCornerShape(24.dp)))
                StudioBody(state, model, Modifier.weight(1f))
            }
        } else {
            // Narrow layout: no inset padding is applied, so the hero runs full width from the top
            // edge, with the padded body below it. Both layouts use the same scroll state, so
            // crossing the 700 dp threshold keeps the current offset.
            Column(
                Modifier
                    .fillMaxSize()
                    .verticalScroll(scroll)
                    .studioBottomClearance()
                    .testTag("studio-scroll"),
            ) {
                StudioHero(state, model, Modifier.fillMaxWidth())
                StudioBody(
                    state,
                    model,
                    Modifier
                        .padding(horizontal = 20.dp)
                        .padding(top = 18.dp, bottom = 20.dp),
                )
            }
        }
    }
}

/**
 * Full-bleed photo pager with a fading mask, a scrim, page indicators and the title block. It must
 * only be called when state.content is non-null; requireNotNull throws otherwise.
 */
@Composable
private fun StudioHero(
    state: StudioState,
    component: StudioComponent,
    modifier: Modifier,
) {
    val content = requireNotNull(state.content)
    val strings = LocalMeloStrings.current
    // Restores state.photo but clamps it to the last photo: with 3 photos, a saved photo of 5
    // opens page 2, and with no photos it opens page 0. pageCount never drops below 1, so an empty
    // list still shows one page whose artwork is null, rendering the placeholder without a retry
    // button.
    val pagerState = rememberPagerState(
        initialPage = state.photo.coerceAtMost((content.photos.size - 1).coerceAtLeast(0)),
        pageCount = { content.photos.size.coerceAtLeast(1) },
    )
    val coroutineScope = rememberCoroutineScope()
    val reducedMotion = LocalMeloSkeletonReducedMotion.current
    val backgroundColor = MaterialTheme.colorScheme.background
    LaunchedEffect(pagerState) {
        // Each change of the pager's current page is reported once to the component through
        // selectPhoto, which keeps state.photo usable for the restore above.
        snapshotFlow { pagerState.currentPage }.distinctUntilChanged().collect(component::selectPhoto)
    }
    Box(
        modifier = modifier
            .heightIn(min = 400.dp)
            .testTag("studio-hero"),
        contentAlignment = Alignment.TopStart,
    ) {
        HorizontalPager(
            state = pagerState,
            key = { it },
            modifier = Modifier.matchParentSize(),
        ) { page ->
            ManagedArtwork(
                artwork = content.photos.getOrNull(page),
                modifier = Modifier
                    .fillMaxSize()
                    .meloGlassSource()
                    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                    .drawWithContent {
                        drawContent()
                        // DstIn keeps the already drawn image only where the gradient is opaque:
                        // fully visible down to 55% of the height, then fading to transparent by
                        // 98%. The offscreen compositing layer confines this mask to the image;
                        // without it, DstIn would also cut into whatever is drawn behind the
                        // pager.
                        drawRect(
                            brush = Brush.verticalGradient(
                                0f to Color.White,
                                0.55f to Color.White,
                                0.98f to Color.Transparent,
                            ),
                            blendMode = BlendMode.DstIn,
                        )
                    },
                placeholderKind = MeloArtworkKind.Studio,
                placeholderHeight = 220.dp,
                retryLabel = studioCopy(strings.locale, "Retry photo"),
            )
        }
        // Scrim over every page, tinted with the theme background at the top (35%) behind the
        // indicators and near 80% of the height (55%) behind the title, clear between those points
        // and at the very bottom.
        Box(
            Modifier.matchParentSize().background(
                Brush.verticalGradient(
                    0f to backgroundColor.copy(alpha = 0.35f),
                    0.22f to Color.Transparent,
                    0.45f to Color.Transparent,
                    0.8f to backgroundColor.copy(alpha = 0.55f),
                    1f to Color.Transparent,
                ),
            ),
        )
        // Indicators and tap targets appear only when there is more than one photo to switch
        // between.
        if (content.photos.size > 1) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 36.dp, end = 20.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // Dots: the current page is an 18 dp pill at full opacity and the others are 6 dp
                // dots at 40%. Centering this row in the Box that also holds the 48 dp tap targets
                // places the dots over the middle of those targets.
                Row(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .meloGlass(RoundedCornerShape(999.dp), MeloGlassKind.MediaControl)
                        .padding(horizontal = 10.dp, vertical = 7.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    repeat(content.photos.size) { index ->
                        Box(
                            Modifier
                                .size(
                                    width = if (pagerState.currentPage == index) 18.dp else 6.dp,
                                    height = 6.dp,
                                )
                                .background(
                                    MaterialTheme.colorScheme.onSurface.copy(
                                        if (pagerState.currentPage == index) 1f else 0.4f,
                                    ),
                                    CircleShape,
                                ),
                        )
                    }
                }
                // One invisible 48 dp selectable target per photo. They are placed after the dots,
                // so they sit above them and receive the taps, and each reads as a button with its
                // own numbered description.
                Row(verticalAlignment = Alignment.Top) {
                    repeat(content.photos.size) { index ->
                        Box(
                            Modifier
                                .size(48.dp)
                                .selectable(
                                    selected = pagerState.currentPage == index,
                                    role = Role.Button,
                                    onClick = {
                                        coroutineScope.launch {
                                            // With reduced motion the pager jumps straight to the
                                            // page; otherwise it animates. Both calls suspend,
                                            // which is why they run in the remembered coroutine
                                            // scope.
                                            if (reducedMotion) {
                                                pagerState.scrollToPage(index)
                                            } else {
                                                pagerState.animateScrollToPage(index)
                                            }
                                        }
                                    },
                                )
                                .semantics {
                                    // Photos are numbered from 1 for screen readers; locale my
                                    // formats the number with strings.count.
                                    contentDescription = if (strings.locale == "my") {
                                        "စတူဒီယို ဓာတ်ပုံ ${strings.count(index + 1)}"
                                    } else {
                                        "Studio photo ${index + 1}"
                                    }
                                },
                        )
                    }
                }
            }
        }
        // The title block is anchored to the bottom, and its 190 dp top padding stops it from
        // rising above that point. Long text therefore makes the hero taller than its 400 dp
        // minimum instead of covering the top of the photo.
        Column(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(top = 190.dp)
                .padding(horizontal = 20.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            MeloGlassSurface(shape = RoundedCornerShape(24.dp), kind = MeloGlassKind.MediaControl) {
                Row(
                    Modifier
                        .heightIn(min = 30.dp)
                        .padding(horizontal = 12.dp, vertical = 4.dp),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    StudioGlyph(
                        StudioGlyphKind.Clock,
                        Modifier.size(16.dp),
                        MaterialTheme.colorScheme.primary,
                    )
                    Text(
                        studioCopy(strings.locale, "COMING SOON"),
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelMedium.copy(fontSize = 12.sp),
                    )
                }
            }
            // The title is marked as a heading for accessibility; locale my gets a taller line
            // height at the same 34 sp size, 58 sp instead of 39.1 sp.
            Text(
                content.title,
                modifier = Modifier.semantics { heading() },
                style = MaterialTheme.typography.headlineLarge.copy(
                    fontSize = 34.sp,
                    lineHeight = if (strings.locale == "my") 58.sp else 39.1.sp,
                ),
            )
            Text(
                content.description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium.copy(
                    fontSize = 15.sp,
                    lineHeight = (if (strings.locale == "my") 25 else 21).sp,
                ),
            )
        }
    }
}

/**
 * Notification opt-in card, with any error and a conditional retry, followed by the capabilities
 * card. Like StudioHero, it requires state.content to be non-null.
 */
@Composable
private fun StudioBody(
    state: StudioState,
    component: StudioComponent,
    modifier: Modifier,
) {
    val content = requireNotNull(state.content)
    val strings = LocalMeloStrings.current
    Column(modifier, verticalArrangement = Arrangement.spacedBy(16.dp)) {
        StudioCard {
            Text(meloText(MeloText.OnlineRoomBookingIsOnItsWaySaveYourInterestForWhenItOpens))
            Spacer(Modifier.height(12.dp))
            // Both the enable and turn-off actions are disabled while a save or a load is in
            // progress, so a second setNotification cannot be triggered from here until the first
            // finishes.
            val canAct = !state.saving && !state.loading
            // content.enabled chooses the view. When notifications are on, it shows a
            // success-tinted confirmation row with a turn-off action; when they are off, it shows
            // the primary opt-in button. In both cases the label switches to the Saving text while
            // state.saving is true.
            if (content.enabled) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(
                            LocalGarriMexExtendedColors.current.success.copy(alpha = 0.1f),
                            RoundedCornerShape(18.dp),
                        )
                        .border(
                            1.dp,
                            LocalGarriMexExtendedColors.current.success.copy(alpha = 0.3f),
                            RoundedCornerShape(18.dp),
                        )
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        Modifier
                            .size(36.dp)
                            .background(LocalGarriMexExtendedColors.current.success, CircleShape),
                        contentAlignment = Alignment.Center,
                    ) {
                        StudioGlyph(
                            StudioGlyphKind.Check,
                            Modifier.size(18.dp),
                            MaterialTheme.colorScheme.background,
                        )
                    }
                    Column(Modifier.weight(1f)) {
                        // A polite live region, so screen readers announce the confirmation when
                        // it appears after opting in.
                        Text(
                            meloText(MeloText.YouReOnTheList),
                            modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                            fontWeight = FontWeight.SemiBold,
                            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 15.sp),
                        )
                        Text(
                            meloText(MeloText.YourNotificationPreferenceIsSaved),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp),
                        )
                    }
                    TextButton(
                        onClick = { component.setNotification(enabled = false) },
                        modifier = Modifier.heightIn(min = 48.dp),
                        enabled = canAct,
                        contentPadding = PaddingValues(0.dp),
                    ) {
                        Text(
                            if (state.saving) strings[MeloText.Saving] else studioCopy(strings.locale, "Turn off"),
                            style = MaterialTheme.typography.labelMedium.copy(fontSize = 13.sp),
                        )
                    }
                }
            } else {
                StudioPrimaryAction(
                    if (state.saving) strings[MeloText.Saving] else studioCopy(strings.locale, "Notify me when it opens"),
                    { component.setNotification(enabled = true) },
                    Modifier.fillMaxWidth(),
                    canAct,
                    { StudioGlyph(StudioGlyphKind.Clock, Modifier.size(18.dp), LocalContentColor.current) },
                    shape = RoundedCornerShape(50),
                )
            }
            // Any error is shown here, translated by studioCopy and announced politely; messages
            // without a translation fall back to their raw text.
            state.error?.let {
                Text(
                    studioCopy(strings.locale, it),
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Polite },
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // The refresh retry is offered only for this exact message. The comparison uses the
            // untranslated English string held in state, before studioCopy runs. The button
            // reloads with refresh = true using the locale stored in state, not the host's locale
            // parameter.
            if (state.error == "Studio could not be refreshed. Retry.") {
                StudioSecondaryAction(
                    strings[MeloText.Retry],
                    { component.load(state.locale, refresh = true) },
                    enabled = !state.loading,
                )
            }
        }
        // The capabilities card is left out entirely when the list is empty.
        if (content.capabilities.isNotEmpty()) {
            StudioCard(contentPadding = PaddingValues(horizontal = 16.dp, vertical = 6.dp)) {
                Column {
                    Text(
                        studioCopy(strings.locale, "WHEN IT OPENS, YOU CAN"),
                        modifier = Modifier.padding(top = 10.dp, bottom = 2.dp),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelSmall.copy(fontSize = 12.sp, letterSpacing = 0.72.sp),
                    )
                    content.capabilities.forEachIndexed { index, capability ->
                        val last = index == content.capabilities.lastIndex
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .padding(top = 12.dp, bottom = if (last) 2.dp else 12.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Box(
                                Modifier
                                    .size(44.dp)
                                    .background(
                                        MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                                        RoundedCornerShape(14.dp),
                                    ),
                                contentAlignment = Alignment.Center,
                            ) {
                                // The glyph is chosen by position: Calendar for the first
                                // capability, Sliders for the second and Clipboard for the third.
                                StudioGlyph(
                                    listOf(
                                        StudioGlyphKind.Calendar,
                                        StudioGlyphKind.Sliders,
                                        StudioGlyphKind.Clipboard,
                                    )[index],
                                    Modifier.size(24.dp),
                                    MaterialTheme.colorScheme.primary,
                                )
                            }
                            Column(Modifier.weight(1f)) {
                                Text(
                                    capability.title,
                                    fontWeight = FontWeight.SemiBold,
                                    style = MaterialTheme.typography.titleMedium.copy(fontSize = 17.sp, lineHeight = 23.8.sp),
                                )
                                Text(
                                    capability.description,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall.copy(fontSize = 13.sp, lineHeight = 18.2.sp),
                                )
                            }
                        }
                        if (!last) HorizontalDivider(color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
                    }
                }
            }
        }
    }
}

/**
 * Returns the English text unchanged unless the locale is exactly my. For my, it looks up the
 * exact English string, so any difference in wording, case or punctuation, such as the ellipsis
 * character, falls back to English. Error messages from state go through the same table, so an
 * error matching one of these keys is translated and any other is shown as is.
 */
private fun studioCopy(locale: String, english: String): String =
    if (locale != "my") english else when (english) {
        "COMING SOON" -> "မကြာမီ ရရှိမည်"
        "Loading Studio…" -> "စတူဒီယို အချက်အလက် ရယူနေသည်…"
        "Studio details are unavailable." -> "စတူဒီယို အသေးစိတ် မရနိုင်ပါ။"
        "Studio could not be refreshed. Retry." -> "စတူဒီယို အချက်အလက် မရယူနိုင်ပါ။ ထပ်ကြိုးစားပါ။"
        "Retry photo" -> "ဓာတ်ပုံ ပြန်ရယူရန်"
        "Studio photos are not available yet" -> "စတူဒီယို ဓာတ်ပုံများ မရနိုင်သေးပါ"
        "Turn off" -> "ပိတ်ရန်"
        "Notify me when it opens" -> "ဖွင့်လှစ်သည့်အခါ အသိပေးပါ"
        "WHEN IT OPENS, YOU CAN" -> "ဖွင့်လှစ်သည့်အခါ သင်လုပ်နိုင်သည်များ"
        "Your preference was not confirmed. Retry the same choice." -> "သင့်ရွေးချယ်မှုကို အတည်မပြုနိုင်ပါ။ ထပ်ကြိုးစားပါ။"
        else -> english
    }
