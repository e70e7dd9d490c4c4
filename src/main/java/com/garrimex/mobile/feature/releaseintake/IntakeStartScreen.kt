/*
 * Renders the start page of the release intake flow: a close or cancel control, then a loading
 * skeleton, an options error with retry, or a hero illustration beside introductory copy, perks
 * and a start action. IntakeStartScreen picks the branch from the loading flags and the presence
 * of options or an error in ReleaseIntakeState. On wide layouts the hero and copy sit in a
 * two-column grid and the start action stays inside the copy. On narrow layouts they stack and the
 * action is pinned in a footer outside the scroll area. Whether this is a first release and
 * whether a saved draft exists decide the wording, perks, badges and the secondary "start again"
 * link. Every control here is disabled while the state is submitting or exiting.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.DarkStudioPalette
import com.garrimex.mobile.core.ui.LocalMeloSkeletonReducedMotion
import com.garrimex.mobile.core.ui.MeloBrandMark
import com.garrimex.mobile.core.ui.MeloGlassKind
import com.garrimex.mobile.core.ui.MeloGlassScene
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.meloGlass
import com.garrimex.mobile.feature.growth.RemoteArtwork
import com.garrimex.mobile.feature.studio.ManagedArtwork
import kotlin.collections.take
import kotlin.ranges.coerceAtMost

/**
 * Entry composable for the start page. onClose defaults to component::requestLeave, so callers
 * only pass it to override leaving behaviour. The start button reports through both the component
 * and onStart.
 */
@Composable
fun IntakeStartScreen(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    layout: IntakeAdaptiveLayout,
    onStart: () -> Unit,
    modifier: Modifier = Modifier,
    strings: IntakeStrings = IntakeStrings(),
    onClose: () -> Unit = component::requestLeave,
) {
    // Provides the strings through LocalIntakeStrings, so the private composables below read them
    // from the composition local and never take them as a parameter.
    CompositionLocalProvider(LocalIntakeStrings provides strings) {
        MeloGlassScene(modifier) {
            IntakeSafeArea(layout) {
        // The keyboard and navigation-bar padding sit on the outer column, so the narrow-layout
        // footer stays above both.
        Column(Modifier.fillMaxSize().imePadding().navigationBarsPadding()) {
            // weight(1f) gives the scrolling content all the height the footer does not need. The
            // footer therefore keeps its natural height at the bottom and never scrolls away.
            Column(
                modifier = Modifier.weight(1f)
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 20.dp, vertical = 6.dp),
                verticalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // Wide layouts right-align a labelled cancel button. Narrow layouts use the
                // compact IntakeCloseAction at the start edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = if (layout.wide) Arrangement.End else Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    if (layout.wide) {
                        // Uses the same enabled rule as the start button and the "start again"
                        // link, so leaving is blocked while a submit or exit is in progress.
                        TextButton(
                            onClick = onClose,
                            enabled = !state.submitting && !state.exiting,
                        ) {
                            Icon(IntakeIcons.close, null, modifier = Modifier.size(18.dp))
                            Spacer(Modifier.width(8.dp))
                            Text(strings.cancel)
                        }
                    } else {
                        IntakeCloseAction(onClose, enabled = !state.submitting && !state.exiting)
                    }
                }
                when {
                    // Options still loading, or neither options nor an error have arrived yet.
                    state.optionsLoading || state.draftLoading || (state.options == null && state.optionsError == null) ->
                        MeloSkeletonRegion("intake-start") {
                            // The two placeholder boxes match the narrow hero height of 300dp plus
                            // a card-sized block, so the page shape stays roughly stable when the
                            // content arrives.
                            Column(verticalArrangement = Arrangement.spacedBy(18.dp)) {
                                Box(Modifier.fillMaxWidth().height(300.dp).background(DarkStudioPalette.quietSurface, RoundedCornerShape(16.dp)))
                                Box(Modifier.fillMaxWidth().height(160.dp).background(DarkStudioPalette.quietSurface, RoundedCornerShape(16.dp)))
                            }
                        }
                    // Reaching this branch with null options means optionsError is non-null,
                    // because the first branch already caught the case where both are null. Retry
                    // reloads the options through the component.
                    state.options == null ->
                        IntakeOptionsError(component::loadOptions)
                    // Wide layout puts the hero and copy in two columns with a taller 380dp hero.
                    // The copy keeps its own start action because no footer is shown on wide
                    // layouts.
                    layout.wide -> IntakeFieldGrid(2, listOf(
                        { IntakeStartHero(state, Modifier.height(380.dp)) },
                        { IntakeStartCopy(state, component, wide = true, onStart = onStart) },
                    ))
                    else -> {
                        // Narrow layout stacks the hero and copy. includeAction is false because
                        // the pinned footer below renders the start action instead, which avoids
                        // two start buttons.
                        IntakeStartHero(state, Modifier.height(300.dp))
                        IntakeStartCopy(state, component, wide = false, onStart = onStart, includeAction = false)
                    }
                }
            }
            // Repeats the conditions of the content branch, so the footer appears only when the
            // hero and copy are shown. For example, while draftLoading is true the skeleton is
            // visible and no start action can be tapped before the draft state is known.
            if (!layout.wide && state.options != null && !state.optionsLoading && !state.draftLoading) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Brush.verticalGradient(listOf(Color.Transparent, DarkStudioPalette.launchBackground)))
                        .padding(horizontal = 20.dp, vertical = 16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    IntakeStartAction(state, component, onStart)
                }
            }
        }
            }
        }
    }
}

/**
 * Shows the release headline, a strip of platform tiles, a card of perks, the start action when
 * includeAction is true, and a notice if saving the draft failed. wide switches the alignment to
 * start-aligned and uses larger type.
 */
@Composable
private fun IntakeStartCopy(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    wide: Boolean,
    onStart: () -> Unit,
    includeAction: Boolean = true,
) {
    val strings = LocalIntakeStrings.current
    val firstRelease = isIntakeFirstRelease(state)
    val hasDraft = state.hasSavedIntakeDraft
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(18.dp),
        horizontalAlignment = if (wide) Alignment.Start else Alignment.CenterHorizontally,
    ) {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = if (wide) Alignment.Start else Alignment.CenterHorizontally,
            ) {
                // The English eyebrow label says first or new release according to
                // isIntakeFirstRelease. The Myanmar text passed beside it is the same in both
                // cases.
                Text(
                    text = strings.text(
                    if (firstRelease) "FIRST RELEASE" else "NEW RELEASE",
                    "Release အသစ်",
                    ),
                    color = DarkStudioPalette.primaryAction,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 1.2.sp,
                )
                Column(horizontalAlignment = if (wide) Alignment.Start else Alignment.CenterHorizontally) {
                    // Myanmar text always gets a 58sp line height whatever the width. Other text
                    // uses 47sp when wide and 41sp when narrow, slightly above the font size.
                    Text(
                        text = strings.text(
                        if (firstRelease) "Your first song," else "Your next song,",
                        "သင့်သီချင်းအသစ်ကို",
                        ),
                        fontSize = if (wide) 44.sp else 38.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = (-0.8).sp,
                        textAlign = if (wide) TextAlign.Start else TextAlign.Center,
                        lineHeight = if (strings.myanmar) 58.sp else if (wide) 47.sp else 41.sp,
                    )
                    // The second headline line is drawn in the gold colour. Its non-Myanmar line
                    // height is 45sp on both widths.
                    Text(
                        text = strings.text("everywhere.", "နေရာတိုင်းဆီ။"),
                        color = DarkStudioPalette.brandGoldLight,
                        fontSize = if (wide) 44.sp else 38.sp,
                        fontWeight = FontWeight.Bold,
                        textAlign = if (wide) TextAlign.Start else TextAlign.Center,
                        lineHeight = if (strings.myanmar) 58.sp else 45.sp,
                    )
                }
                // widthIn caps the paragraph at 460dp when wide and 330dp when narrow, so lines do
                // not run the full column width.
                Text(
                    text = strings.text(
                    "Send your music to listeners on Melo, Spotify, Apple Music, YouTube, TikTok and more.",
                    "Melo၊ Spotify၊ Apple Music၊ YouTube၊ TikTok နှင့် အခြားနေရာများရှိ ပရိသတ်ထံ သင့်သီချင်းကို ပို့ပါ။",
                    ),
                    modifier = Modifier.widthIn(max = if (wide) 460.dp else 330.dp),
                    color = DarkStudioPalette.noteText,
                    fontSize = if (wide) 17.sp else 15.sp,
                    textAlign = if (wide) TextAlign.Start else TextAlign.Center,
                    lineHeight = if (strings.myanmar) 27.sp else 23.sp,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // At most the first five platforms get tiles, and any rest are counted in an
                // overflow chip.
                val platforms = state.options?.platforms
                platforms?.take(5)?.forEach { platform ->
                    val logo = platform.logo
                    // Each tile carries the platform name as its content description, so screen
                    // readers announce the platform even though the logo itself has no description
                    // here.
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .clip(RoundedCornerShape(12.dp))
                            .background(DarkStudioPalette.quietSurface)
                            .semantics(mergeDescendants = false) { contentDescription = platform.name },
                        contentAlignment = Alignment.Center,
                    ) {
                        // A platform without a logo falls back to a generic music-note icon inside
                        // the same 40dp tile.
                        if (logo != null) {
                            ManagedArtwork(
                                artwork = RemoteArtwork(logo.url, logo.expiresAt, 40, 40, platform.name),
                                modifier = Modifier.size(36.dp),
                            )
                        } else {
                            Icon(Icons.Default.MusicNote, null, Modifier.size(22.dp), DarkStudioPalette.secondaryText)
                        }
                    }
                }
                // Example: 8 platforms draw five tiles plus a "+3" chip. Five or fewer give zero
                // or less and show no chip, and null platforms give -5.
                val overflow = (platforms?.size ?: 0) - 5
                if (overflow > 0) {
                    Box(
                        modifier = Modifier
                            .size(40.dp)
                            .background(DarkStudioPalette.actionSurface, RoundedCornerShape(12.dp)),
                        contentAlignment = Alignment.Center,
                    ) { Text("+$overflow", fontSize = 13.sp) }
                }
            }

        // Each path shows three perks. A first release gets details-only, reach and review. Other
        // releases swap the details-only perk for the payment-split perk, which appears after
        // reach.
        IntakeCard(wide = wide) {
            if (firstRelease) {
                IntakePerk(
                    IntakeIcons.edit,
                    strings.text("Just the details for now", "ယခု အချက်အလက်များသာ ဖြည့်ပါ"),
                    strings.text("No audio or artwork here. The Melo team helps with files after review.", "ဤနေရာတွင် အသံနှင့် မျက်နှာဖုံးပုံ မတင်ရပါ။ စစ်ဆေးပြီးနောက် Melo အဖွဲ့က ဖိုင်များအတွက် ကူညီပေးပါမည်။"),
                )
            }
            IntakePerk(
                IntakeIcons.globe,
                strings.text("Worldwide or local", "ကမ္ဘာတစ်ဝှမ်း သို့မဟုတ် ပြည်တွင်း"),
                strings.text("All Platforms, or Melo and ringtunes only.", "All Platforms သို့မဟုတ် Melo နှင့် Ringtune သာ။"),
            )
            if (!firstRelease) {
                IntakePerk(
                    IntakeIcons.dollar,
                    strings.text("You choose who gets paid", "ဝင်ငွေရမည့်သူကို သင်ရွေးပါ"),
                    strings.text("One split for the release, or one per track.", "Release တစ်ခုလုံးအတွက် တစ်မျိုး သို့မဟုတ် သီချင်းတစ်ပုဒ်စီ။"),
                )
            }
            IntakePerk(
                IntakeIcons.shield,
                strings.text("Checked by the Melo team", "Melo အဖွဲ့က စစ်ဆေးပေးသည်"),
                strings.text("Every request is reviewed before release.", "ဖြန့်ချိမီ တောင်းဆိုမှုတိုင်းကို စစ်ဆေးပါသည်။"),
            )
        }
        // Skipped on narrow layouts, where IntakeStartScreen draws the same action in the footer.
        if (includeAction) IntakeStartAction(state, component, onStart)

        // Only the WriteFailed storage error is surfaced here, as an error notice that tells the
        // user their answers are still on screen.
        if (state.storageError == IntakeStorageError.WriteFailed) {
            IntakeNotice(strings.text("Draft not saved", "မူကြမ်း မသိမ်းရသေးပါ"), strings.text("Your answers are still here.", "သင့်အဖြေများ ရှိနေသေးသည်။"), error = true)
        }
    }
}

/**
 * Draws the primary start button and, beneath it, either a summary of the saved draft with a
 * "start again" link or a note that answers are saved automatically. It is used both inside the
 * copy column and in the narrow footer.
 */
@Composable
private fun IntakeStartAction(
    state: ReleaseIntakeState,
    component: ReleaseIntakeComponent,
    onStart: () -> Unit,
) {
    val strings = LocalIntakeStrings.current
    val firstRelease = isIntakeFirstRelease(state)
    val hasDraft = state.hasSavedIntakeDraft
    // The English label puts a saved draft first, then a first release, then the generic start.
    // For example, a first-time artist with a draft still sees "Continue your draft". The Myanmar
    // label only tells draft from no draft.
    StudioPrimaryAction(
        label = strings.text(
            if (hasDraft) "Continue your draft" else if (firstRelease) "Start my first release" else "Start a release",
            if (hasDraft) "မူကြမ်းကို ဆက်ဖြည့်မည်" else "Release စတင်မည်",
        ),
        onClick = {
            component.continueDraft()
            onStart()
        },
        modifier = Modifier.fillMaxWidth().heightIn(min = 54.dp),
        enabled = !state.submitting && !state.exiting,
        shape = CircleShape,
        textStyle = MaterialTheme.typography.labelLarge.copy(fontSize = 16.sp),
    ) {
        // The trailing arrow is passed as the button's content slot and is tinted to match the
        // action's text colour.
        Icon(Icons.AutoMirrored.Filled.ArrowForward, null, Modifier.size(18.dp), DarkStudioPalette.onPrimaryAction)
    }
    // The summary falls back to a placeholder title when the draft title is blank. The step is
    // shown one-based against a fixed total of 7, so a step with ordinal 2 reads "step 3 of 7".
    if (hasDraft) {
            val stepLabel = "${state.draft.releaseTitle.ifBlank { "Untitled release" }} · step ${state.step.ordinal + 1} of 7 · "
            val stepLabelMyanmar =
                "${state.draft.releaseTitle.ifBlank { "ခေါင်းစဉ်မရှိသော Release" }} · အဆင့် ၇ ဆင့်မှ ${state.step.ordinal + 1} ဆင့် · "
        // Only the "start new" phrase is pushed with the accent style. pop runs in finally, so the
        // style stack stays balanced even if building the text throws.
        val hint = buildAnnotatedString {
                append(strings.text(stepLabel, stepLabelMyanmar))
            val index = pushStyle(SpanStyle(color = DarkStudioPalette.primaryAction, fontSize = 15.sp, fontWeight = FontWeight.Medium))
            try {
                    append(strings.text("Start a new one instead", "အသစ်တစ်ခု စတင်မည်"))
            } finally {
                pop(index)
            }
        }
        // The whole summary block is the touch target, at least 48dp tall and exposed as a button,
        // and it calls requestStartAgain rather than starting directly.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 48.dp)
                .clickable(enabled = !state.submitting && !state.exiting, role = Role.Button, onClick = component::requestStartAgain)
                .padding(vertical = 8.dp),
            contentAlignment = Alignment.TopCenter,
        ) {
            Text(hint, color = DarkStudioPalette.mutedLabel, fontSize = 12.sp, textAlign = TextAlign.Center, lineHeight = if (strings.myanmar) 23.sp else 21.sp)
        }
    } else {
        // Without a saved draft, the space under the button instead tells the user that their
        // answers are kept as they go.
        IntakeHelp(
            strings.text("Your answers save as you go", "ဖြည့်ထားသမျှကို ဤစက်တွင်သိမ်းထားသည်"),
            Modifier.padding(top = 8.dp),
        )
    }
}

/**
 * A single perk row: a gold-tinted icon tile, then a title over a muted detail line whose line
 * height grows from 18sp to 22sp for Myanmar text.
 */
@Composable
private fun IntakePerk(icon: ImageVector, title: String, detail: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier.size(38.dp).background(DarkStudioPalette.goldTileSurface, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(20.dp), DarkStudioPalette.brandGoldLight) }
        Column(verticalArrangement = Arrangement.spacedBy(3.dp)) {
            Text(title, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            val strings = LocalIntakeStrings.current
            Text(detail, color = DarkStudioPalette.secondaryText, fontSize = 12.sp, lineHeight = if (strings.myanmar) 22.sp else 18.sp)
        }
    }
}

/**
 * Draws a spinning record, a brand mark and a tilted cover card on a fixed 390×300dp design box,
 * then adds two corner badges. Cover, outline and badge text depend on isIntakeFirstRelease and
 * the optional hero data in the options.
 */
@Composable
private fun IntakeStartHero(state: ReleaseIntakeState, modifier: Modifier) {
    val strings = LocalIntakeStrings.current
    val firstRelease = isIntakeFirstRelease(state)
    val hero = state.options?.hero
    val reducedMotion = LocalMeloSkeletonReducedMotion.current
    // With reduced motion the record and mark stay at 0 degrees. Otherwise an infinite transition
    // turns them from 0 to 360 degrees every 9 seconds at constant speed.
    val spin = if (reducedMotion) {
        0f
    } else {
        val transition = rememberInfiniteTransition(label = "Release record")
        val value by transition.animateFloat(
            initialValue = 0f,
            targetValue = 360f,
            animationSpec = infiniteRepeatable(tween(9_000, easing = LinearEasing)),
            label = "Record spin",
        )
        value
    }
    BoxWithConstraints(modifier.fillMaxWidth()) {
        // Scales the design box down to fit narrower widths but never enlarges it. Example: 312dp
        // available gives 312/390 = 0.8, and 480dp gives 1.
        val scale = (maxWidth.value / 390f).coerceAtMost(1f)
        // requiredSize keeps the box at 390×300dp whatever the incoming constraints, so every
        // offset below stays in design coordinates. graphicsLayer then shrinks the drawing around
        // the centre.
        Box(Modifier.requiredSize(width = 390.dp, height = 300.dp).align(Alignment.Center).graphicsLayer {
            scaleX = scale
            scaleY = scale
        }) {
        // The 228dp record sits at offset (148, 34), so its centre is at (262, 148) in design
        // coordinates.
        Canvas(Modifier.size(228.dp).offset(148.dp, 34.dp).rotate(spin)) {
            drawCircle(DarkStudioPalette.launchBackground)
            // Sixteen faint grooves shrink by 5dp each. On the 228dp record, half is 114dp, so the
            // radii run from 104dp at index 0 down to 29dp at index 15.
            for (index in 0..15) {
                drawCircle(
                    color = DarkStudioPalette.secondaryText.copy(alpha = 0.08f),
                    radius = size.minDimension / 2 - (10 + index * 5).dp.toPx(),
                    style = Stroke(0.7.dp.toPx()),
                )
            }
            // The 39dp label is drawn after the grooves, so it covers the two innermost ones (34dp
            // and 29dp). The 6dp circle on top marks the spindle hole.
            drawCircle(Brush.linearGradient(listOf(DarkStudioPalette.primaryAction, DarkStudioPalette.brandGoldShade)), radius = 39.dp.toPx())
            drawCircle(DarkStudioPalette.onPrimaryAction, radius = 6.dp.toPx())
        }
        // Offset 230,116 plus half of 64dp puts the mark's centre at (262, 148), the record's
        // centre, so it turns in place with the record.
        MeloBrandMark(Modifier.offset(230.dp, 116.dp).size(64.dp).rotate(spin))
        // The 216dp cover card is tilted 4 degrees counter-clockwise and clipped before its
        // background, so both the fill and the outline follow the rounded corners.
        Box(
            modifier = Modifier
                .offset(27.dp, 40.dp)
                .size(216.dp)
                .rotate(-4f)
                .clip(RoundedCornerShape(16.dp))
                .background(DarkStudioPalette.quietSurface)
                .then(
                    if (firstRelease) {
                        // drawContent runs first, so the dashed outline (6dp on, 6dp off) is
                        // painted over the placeholder content rather than hidden beneath it.
                        Modifier.drawWithContent {
                            drawContent()
                            drawRoundRect(
                                color = DarkStudioPalette.primaryAction.copy(alpha = 0.45f),
                                cornerRadius = CornerRadius(16.dp.toPx()),
                                style = Stroke(
                                    width = 1.5.dp.toPx(),
                                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(6.dp.toPx(), 6.dp.toPx())),
                                ),
                            )
                        }
                    } else {
                        // Returning artists get a solid 1dp glass border instead of the dashed
                        // first-release outline.
                        Modifier.border(1.dp, DarkStudioPalette.glassBorder, RoundedCornerShape(16.dp))
                    },
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The real cover is shown only when this is not a first release and the hero supplies
            // a latest cover URL. Every other case falls back to the icon and text placeholder.
            val latestCover = hero?.latestCoverUrl
            if (!firstRelease && latestCover != null) {
                ManagedArtwork(
                    artwork = RemoteArtwork(
                        url = latestCover,
                        expiresAt = "",
                        width = 216,
                        height = 216,
                        alt = strings.text("Latest release cover", "နောက်ဆုံး Release မျက်နှာဖုံးပုံ"),
                    ),
                    modifier = Modifier.fillMaxSize(),
                    retryLabel = strings.text("Retry cover", "မျက်နှာဖုံးပုံ ပြန်ဖွင့်မည်"),
                )
            } else {
                Column(verticalArrangement = Arrangement.spacedBy(10.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.LibraryMusic, null, modifier = Modifier.size(42.dp), tint = DarkStudioPalette.primaryAction)
                    Text(
                        text = strings.text(
                            if (firstRelease) "Your cover" else "Your next release",
                            if (firstRelease) "သင့်မျက်နှာဖုံးပုံ" else "သင့်နောက်ထွက်မည့် Release",
                        ),
                        color = DarkStudioPalette.secondaryText,
                        fontSize = 16.sp,
                    )
                    // The size hint appears only in the first-release placeholder.
                    if (firstRelease) Text("3000 × 3000", color = DarkStudioPalette.tertiaryText, fontSize = 12.sp)
                }
            }
        }
            // Badges are aligned to the bottom-start and top-end corners of the design box and
            // nudged inward, so they scale together with the illustration.
            if (firstRelease) {
                IntakeHeroBadge(strings.text("First release", "ပထမဆုံး Release"), Modifier.align(Alignment.BottomStart).offset(22.dp, (-30).dp), DarkStudioPalette.success)
                // The platform badge needs a non-empty platform list, so null or zero platforms
                // leave just the first-release badge.
                val platformCount = state.options?.platforms?.size
                if (platformCount != null && platformCount > 0) {
                    IntakeHeroBadge(
                        strings.text("$platformCount platforms ready", "ပလက်ဖောင်း $platformCount ခု အသင့်ရှိသည်"),
                        Modifier.align(Alignment.TopEnd).offset((-18).dp, 18.dp),
                        DarkStudioPalette.primaryAction,
                    )
                }
            } else if (hero != null) {
                // Returning artists get live-platform and stream-count badges taken from the hero.
                // When hero is null neither badge is shown.
                IntakeHeroBadge(
                    strings.text(
                        "Live on ${hero.livePlatformCount} platforms",
                        "ပလက်ဖောင်း ${hero.livePlatformCount} ခုတွင် ဖြန့်ချိထားသည်",
                    ),
                    Modifier.align(Alignment.BottomStart).offset(22.dp, (-30).dp),
                    DarkStudioPalette.success,
                )
                IntakeHeroBadge(
                    strings.text(
                        "${hero.streamCount} streams",
                        "နားဆင်မှု ${hero.streamCount} ကြိမ်",
                    ),
                    Modifier.align(Alignment.TopEnd).offset((-18).dp, 18.dp),
                    DarkStudioPalette.primaryAction,
                )
            }
        }
    }
}

/**
 * A pill-shaped glass label. The caller's modifier comes first, so its align and offset position
 * the pill before the minimum height, glass background and padding are applied.
 */
@Composable
private fun IntakeHeroBadge(text: String, modifier: Modifier, color: Color) {
    Box(
        modifier = modifier
            .heightIn(min = 32.dp)
            .meloGlass(CircleShape, kind = MeloGlassKind.Control)
            .padding(horizontal = 12.dp, vertical = 7.dp),
    ) { Text(text, color = color, fontSize = 12.sp, fontWeight = FontWeight.SemiBold) }
}
