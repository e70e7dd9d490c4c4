/*
 * Wraps growth-feature screens in a scrolling studio frame and picks what to show from a
 * GrowthContentState. It also supplies small card, heading and cover building blocks, plus string
 * helpers for labels. GrowthScreenFrame owns the scroll state: it seeds it from the caller's
 * GrowthRenderedUiState and reports each new offset back through withScrollAnchor, so the caller
 * keeps the anchor and passes it in again. Retry buttons appear only when a retry callback is
 * given, and some labels switch when the locale from LocalMeloStrings is "my".
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.GarriMexProblemNotice
import com.garrimex.mobile.core.ui.GarriMexRetryButton
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimitiveSpec
import com.garrimex.mobile.core.ui.StudioRow
import com.garrimex.mobile.core.ui.StudioScreenFrame
import com.garrimex.mobile.core.ui.studioBottomClearance

/**
 * Shows exactly one branch per state: loading content (a skeleton by default), an empty message,
 * an unauthorized notice, an assertive live-region message for unavailable, a problem notice with
 * request id for errors, or the caller's content. Content with a non-null failure still renders,
 * with the notice and retry placed above it.
 */
@Composable
fun GrowthScreenFrame(
    semantic: GrowthScreenSemantic,
    state: GrowthContentState<*>,
    onRetry: (() -> Unit)?,
    renderedState: GrowthRenderedUiState = GrowthRenderedUiState(),
    onRenderedStateChanged: (GrowthRenderedUiState) -> Unit = {},
    modifier: Modifier = Modifier,
    loadingContent: @Composable () -> Unit = { GrowthCompatibilitySkeleton(semantic) },
    showHeading: Boolean = true,
    content: @Composable () -> Unit,
) {
    val myanmar = LocalMeloStrings.current.locale == "my"
    // The anchor is only the initial value, because rememberScrollState keeps its first state. A
    // later renderedState with a different scrollAnchor does not move the scroll position.
    val scrollState = rememberScrollState(renderedState.scrollAnchor)
    // These are read through updated state so the long-running effect below sees the newest state
    // and callback without being restarted on each recomposition.
    val currentRenderedState by rememberUpdatedState(renderedState)
    val currentOnRenderedStateChanged by rememberUpdatedState(onRenderedStateChanged)
    // Report scroll position changes so the caller can restore the anchor later.
    LaunchedEffect(scrollState) {
        // snapshotFlow emits only when the offset changes. The comparison also skips a report when
        // the caller already holds that anchor, for example on the first emission right after a
        // restore.
        snapshotFlow { scrollState.value }.collect { anchor ->
            if (anchor != currentRenderedState.scrollAnchor) {
                currentOnRenderedStateChanged(currentRenderedState.withScrollAnchor(anchor))
            }
        }
    }
    StudioScreenFrame(
        title = semantic.title,
        null,
        modifier = modifier.fillMaxSize().verticalScroll(scrollState).studioBottomClearance(),
        showHeading = showHeading,
    ) {
        when (state) {
            GrowthContentState.Loading -> loadingContent()
            is GrowthContentState.Empty -> Text(state.message, color = MaterialTheme.colorScheme.onSurfaceVariant)
            is GrowthContentState.Unauthorized -> {
                GarriMexProblemNotice(state.message)
                // This retry label is the same in every locale, unlike the other branches.
                if (onRetry != null) GarriMexRetryButton("Restore session", onRetry)
            }
            is GrowthContentState.Unavailable -> {
                Text(
                    state.message,
                    modifier = Modifier.semantics { liveRegion = LiveRegionMode.Assertive },
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // In the "my" locale the retry label switches to Burmese text; otherwise it reads
                // Retry.
                if (onRetry != null) GarriMexRetryButton(if (myanmar) "ထပ်ကြိုးစားရန်" else "Retry", onRetry)
            }
            is GrowthContentState.Error -> {
                GarriMexProblemNotice(
                    message = if (myanmar && state.message == "This screen could not be loaded.") {
                        "ဤစာမျက်နှာကို မရယူနိုင်ပါ။"
                    } else {
                        state.message
                    },
                    requestId = state.requestId,
                )
                if (onRetry != null) GarriMexRetryButton(if (myanmar) "ထပ်ကြိုးစားရန်" else "Retry", onRetry)
            }
            is GrowthContentState.Content<*> -> {
                state.failure?.let { failure ->
                    GarriMexProblemNotice(failure.message)
                    if (onRetry != null) GarriMexRetryButton(if (myanmar) "ထပ်ကြိုးစားရန်" else "Retry", onRetry)
                }
                // content() is called whether or not failure is set.
                content()
            }
        }
    }
}

@Composable
fun GrowthCard(content: @Composable () -> Unit) {
    StudioCard(content = content)
}

@Composable
fun GrowthRowCard(
    contract: GrowthRowRenderContract,
    onAction: (GrowthAction) -> Unit = {},
) {
    StudioCard {
        // details[0] becomes the detail line and the rest are joined as meta. For example, ["3
        // plays", "2 days ago", "Public"] gives detail "3 plays" and meta "2 days ago · Public".
        // With one detail or none the join is blank, so meta is null; with none, detail is empty.
        StudioRow(
            title = contract.title,
            detail = contract.details.firstOrNull().orEmpty(),
            meta = contract.details.drop(1).joinToString(" · ").takeIf(String::isNotBlank),
            chip = contract.actions.firstOrNull()?.label,
        )
        contract.actions.forEach { action ->
            TextButton(onClick = { onAction(action) }) {
                Text(action.label)
            }
        }
    }
}

@Composable
fun GrowthSectionHeading(text: String) {
    // Marks the text as a heading for accessibility services so they can move between sections.
    Text(text, style = MaterialTheme.typography.titleMedium, modifier = Modifier.semantics { heading() })
}

@Composable
fun DestinationCover(
    model: DestinationCoverModel,
    modifier: Modifier = Modifier.fillMaxWidth().aspectRatio(1f),
    content: (@Composable (DestinationCoverModel) -> Unit)? = null,
) {
    Surface(
        shape = RoundedCornerShape(StudioPrimitiveSpec.artworkRadius),
        modifier = modifier,
    ) {
        // A caller's content replaces the generated artwork entirely and receives the model.
        // Otherwise a primary-to-secondaryContainer gradient with drawn shapes is shown.
        if (content != null) content(model) else Box(
            modifier = Modifier.background(
                Brush.linearGradient(
                    listOf(
                        MaterialTheme.colorScheme.primary.copy(alpha = 0.92f),
                        MaterialTheme.colorScheme.secondaryContainer,
                    ),
                ),
            ),
            contentAlignment = Alignment.Center,
        ) {
            // Every position and size is a fraction of the padded canvas, so the art scales with
            // any cover size. Circle radii use minDimension so the circles stay round; on a
            // 200×300 px canvas the outer radius is 56 px and the inner 38 px, both centered at
            // (140, 90).
            Canvas(Modifier.fillMaxSize().padding(GarriMexSpacing.sm)) {
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.12f),
                    topLeft = Offset(size.width * 0.08f, size.height * 0.14f),
                    size = Size(size.width * 0.42f, size.height * 0.08f),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(8f),
                )
                drawRoundRect(
                    color = Color.White.copy(alpha = 0.18f),
                    topLeft = Offset(size.width * 0.08f, size.height * 0.28f),
                    size = Size(size.width * 0.32f, size.height * 0.07f),
                    cornerRadius = androidx.compose.ui.geometry.CornerRadius(8f),
                )
                drawCircle(
                    color = Color.White.copy(alpha = 0.36f),
                    radius = size.minDimension * 0.28f,
                    center = Offset(size.width * 0.7f, size.height * 0.3f),
                )
                drawCircle(
                    color = Color.White.copy(alpha = 0.2f),
                    radius = size.minDimension * 0.19f,
                    center = Offset(size.width * 0.7f, size.height * 0.3f),
                )
                // Only the stroke's width is used, passed as strokeWidth to the three connected
                // segments.
                val stroke = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
                // The three segments share endpoints and form one line from (0.08w, 0.7h) through
                // (0.25w, 0.62h) and (0.43w, 0.72h) to (0.66w, 0.5h).
                drawLine(Color.White.copy(alpha = 0.9f), Offset(size.width * 0.08f, size.height * 0.7f), Offset(size.width * 0.25f, size.height * 0.62f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                drawLine(Color.White.copy(alpha = 0.9f), Offset(size.width * 0.25f, size.height * 0.62f), Offset(size.width * 0.43f, size.height * 0.72f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                drawLine(Color.White.copy(alpha = 0.9f), Offset(size.width * 0.43f, size.height * 0.72f), Offset(size.width * 0.66f, size.height * 0.5f), strokeWidth = stroke.width, cap = StrokeCap.Round)
                // This draws a fainter, thinner baseline across 80% of the width at 86% of the
                // height.
                drawLine(Color.White.copy(alpha = 0.36f), Offset(size.width * 0.1f, size.height * 0.86f), Offset(size.width * 0.9f, size.height * 0.86f), strokeWidth = 3.dp.toPx(), cap = StrokeCap.Round)
            }
        }
    }
}

/**
 * Matching is case-insensitive, but the fallback changes only the first character. "OWNER" gives
 * "Owned by you", "editor" gives "Editor", "co-HOST" gives "Co-HOST", and "" stays empty.
 */
internal fun String.displayRole(): String = when (lowercase()) {
    "owner" -> "Owned by you"
    else -> replaceFirstChar(Char::uppercase)
}

/**
 * Both "active" and "live", in any case, map to "Live"; other statuses keep their text with the
 * first character uppercased.
 */
internal fun String.displayStatus(): String = when (lowercase()) {
    "active", "live" -> "Live"
    else -> replaceFirstChar(Char::uppercase)
}

internal fun String.toVisibleHost(): String =
    removePrefix("https://")
        .removePrefix("http://")
        .substringBefore('/')
        .removePrefix("www.")
        .let { host -> if (host.length > 14) host.take(13) + "…" else host }

/**
 * Returns a copy with only scrollAnchor replaced, leaving the receiver unchanged.
 */
fun GrowthRenderedUiState.withScrollAnchor(value: Int): GrowthRenderedUiState =
    copy(scrollAnchor = value)

/**
 * Known screen ids get fixed subtitles. Any other id uses the first line of body cut to 72
 * characters, and an empty body gives an empty subtitle.
 */
fun GrowthScreenSemantic.visibleSubtitle(): String = when (id) {
    "CI9" -> "Time-grouped conversations"
    "CD2" -> "Context-first conversation"
    "PD3" -> "Destination cover hero"
    "PA8" -> "Audience and device mix"
    "SU2" -> "Guided support router"
    "PI7" -> "Destination covers and live links"
    "CP4" -> "Read-only destination atlas"
    "PP2" -> "Reviewed platform payout ranges"
    else -> body.lineSequence().firstOrNull().orEmpty().take(72)
}

/**
 * Checks run in order and ignore case. "today, after yesterday" gives "Today", "YESTERDAY 9:00"
 * gives "Yesterday", and anything else, including an empty string, gives "Earlier".
 */
internal fun growthTimeGroup(value: String): String = when {
    value.contains("Today", ignoreCase = true) -> "Today"
    value.contains("Yesterday", ignoreCase = true) -> "Yesterday"
    else -> "Earlier"
}
