/*
 * Renders the ready terms screen as one lazy list: an optional save-error notice, one fading,
 * sliding card per document, and a sticky agreement panel with an Accept/Reject selector. A
 * pulsing placeholder list is defined alongside it. ReadyTerms keeps only scroll state and
 * per-card animation values, and every user action leaves through a callback, so the caller must
 * pass in a new TermsUiState.Ready to show the result. Scroll position travels both ways: the list
 * opens at state.scrollIndex and scrollOffset and reports later changes through onScrollChanged.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.GarriMexPanel
import com.garrimex.mobile.core.ui.GarriMexPanelFooter
import com.garrimex.mobile.core.ui.GarriMexProblemNotice
import com.garrimex.mobile.core.ui.GarriMexReadinessStatus
import com.garrimex.mobile.core.ui.GarriMexRetryButton
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.GarriMexTokens
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The opt-in covers stickyHeader, which the foundation library marks experimental.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
private fun ReadyTerms(
    state: TermsUiState.Ready,
    reduceMotion: Boolean,
    onAgreementChanged: (Boolean) -> Unit,
    onLegalExpansionChanged: (Boolean) -> Unit,
    onScrollChanged: (Int, Int) -> Unit,
    onAccept: () -> Unit,
    onRetry: () -> Unit,
    onCardStaggerConsumed: () -> Unit,
    modifier: Modifier,
) {
    BoxWithConstraints(
        modifier = modifier.fillMaxSize(),
    ) {
        // Widths under 360dp count as compact: at 320dp the footer buttons align to the start, and
        // at 360dp or wider they do not.
        val compactFooter = maxWidth < 360.dp
        // Items come in a fixed order: the error notice when present, then the document cards,
        // then the agreement panel as a sticky header.
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = rememberLazyListState(state.scrollIndex, state.scrollOffset).also { scrollState ->
                LaunchedEffect(scrollState) {
                    // The flow is collected in an effect keyed on the list state, so one collector
                    // lives as long as that state, and snapshotFlow emits only when the
                    // index/offset pair changes. The initial index and offset given to
                    // rememberLazyListState are used only when the state is first created.
                    snapshotFlow {
                        scrollState.firstVisibleItemIndex to scrollState.firstVisibleItemScrollOffset
                    }.collect { (index, offset) ->
                        onScrollChanged(index, offset)
                    }
                }
            },
            contentPadding = PaddingValues(GarriMexSpacing.md),
            verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
        ) {
            // This item exists only while agreementError is true and is keyed by state.requestId,
            // so a different request id makes a new item.
            if (state.agreementError) item(key = state.requestId) {
                GarriMexProblemNotice(
                    message = "Unable to save agreement. Try again.",
                    requestId = state.requestId.takeIf { state.agreementError && it != TermsRequestId },
                )
            }

            // Keying by document.key keeps each card's remembered animation values attached to its
            // document if the list order changes.
            itemsIndexed(
                state.documents,
                key = { _, document -> document.key },
                contentType = { _, _ -> "terms-card" },
            ) { index, document ->
                val delayMs = (index * 160).coerceAtMost(480)
                // If reduceMotion is true at first composition, the card starts opaque and in
                // place; otherwise it starts transparent and 24 pixels lower.
                val alphaState = remember(document.key) { Animatable(if (reduceMotion) 1f else 0f) }
                val offsetState = remember(document.key) { Animatable(if (reduceMotion) 0f else 24f) }
                // The effect is keyed only on document.key, so the entrance runs once per document
                // while its item stays composed, and a later change to reduceMotion or index does
                // not restart it.
                LaunchedEffect(document.key) {
                    if (reduceMotion) {
                        alphaState.snapTo(1f)
                        offsetState.snapTo(0f)
                        if (index == 0) onCardStaggerConsumed()
                    } else {
                        delay(delayMs.toLong())
                        // coroutineScope returns only after both parallel animations finish.
                        // Because the first card has zero delay, it reports the stagger consumed
                        // about 320ms after composition.
                        coroutineScope {
                            launch {
                                alphaState.animateTo(1f, tween(320, easing = FastOutSlowInEasing))
                            }
                            launch {
                                offsetState.animateTo(0f, tween(320, easing = FastOutSlowInEasing))
                            }
                        }
                        if (index == 0) onCardStaggerConsumed()
                    }
                }
                // markdown is null until text for this key has loaded. markdownFailed comes from a
                // separate set, so both can hold at once and the card decides which wins.
                TermsDocumentCard(
                    document = document,
                    expanded = state.selectedKey == document.key,
                    markdown = state.loadedMarkdown[document.key],
                    markdownFailed = document.key in state.failedMarkdown,
                    onExpansionChanged = { shouldExpand ->
                        val advancedScreen = shouldExpand && document.key !in state.seenDocuments
                        onLegalExpansionChanged(shouldExpand)
                        if (shouldExpand && !advancedScreen) {
                            // advancedScreen is true when opening a document not yet in
                            // seenDocuments. Only when opening one already seen is its index
                            // reported as the scroll position with offset zero, and this happens
                            // after onLegalExpansionChanged has run.
                            onScrollChanged(index, 0)
                        }
                    },
                    onRetryMarkdown = { onLegalExpansionChanged(true) },
                    modifier = Modifier.graphicsLayer {
                        alpha = alphaState.value
                        translationY = offsetState.value
                    },
                )
            }

            stickyHeader("agreement") {
                GarriMexPanel(
                    modifier = Modifier.fillMaxWidth(),
                    spaced = false,
                    semanticLabel = "Agreement",
                ) {
                    Text(
                        text = "Your agreement",
                        style = MaterialTheme.typography.labelMedium,
                        color = GarriMexTokens.colors.mutedForeground,
                    )
                    // The selector reports a string, which becomes a Boolean here: "accepted"
                    // gives true and "rejected" gives false. Both segments are disabled while
                    // agreementSyncing is true.
                    SegmentedControl(
                        current = state.agreementPreference,
                        disabled = state.agreementSyncing,
                        onSelected = { value -> onAgreementChanged(value == "accepted") },
                    )
                    Text(
                        text = state.agreementLabel,
                        style = MaterialTheme.typography.bodySmall,
                        color = GarriMexTokens.colors.mutedForeground,
                    )
                    // The trailing label and its click handler are set only when showDismiss is
                    // true; otherwise both are null.
                    GarriMexReadinessStatus(
                        status = state.agreementStatus,
                        message = state.agreementMessage,
                        trailing = if (state.showDismiss) "Dismiss" else null,
                        onTrailingClick = onRetry.takeIf { state.showDismiss },
                    )
                    GarriMexPanelFooter(
                        modifier = Modifier.fillMaxWidth(),
                        alignStart = compactFooter,
                    ) {
                        TextButton(onClick = {}, enabled = false) { Text("Accept") }
                        TextButton(onClick = {}, enabled = false) { Text("Reject") }
                    }
                }
            }
        }
    }
}

/**
 * Draws two equal segments and reports the tapped one as "accepted" or "rejected". It holds no
 * selection itself, so the highlight follows only current.
 */
@Composable
private fun SegmentedControl(
    current: TermsAgreementPreference,
    disabled: Boolean,
    onSelected: (String) -> Unit,
) {
    val values = listOf("accepted" to "Accept", "rejected" to "Reject")
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(GarriMexTokens.radius.md))
            .border(
                1.dp,
                GarriMexTokens.colors.border,
                RoundedCornerShape(GarriMexTokens.radius.md),
            )
            .selectableGroup(),
    ) {
        // Selection needs an exact match, so a preference other than Accepted or Declined leaves
        // both segments unselected.
        values.forEach { (value, label) ->
            val selected = when (value) {
                "accepted" -> current == TermsAgreementPreference.Accepted
                else -> current == TermsAgreementPreference.Declined
            }
            Box(
                modifier = Modifier
                    .weight(1f)
                    .sizeIn(minHeight = GarriMexTokens.minTouchTarget)
                    .background(
                        if (selected) GarriMexTokens.colors.primary else GarriMexTokens.colors.background,
                    )
                    .semantics {
                        // With the RadioButton role and the parent selectableGroup, these
                        // semantics let accessibility services read the segments as one
                        // single-choice group and announce which one is selected.
                        stateDescription = if (selected) "Selected" else "Not selected"
                        contentDescription = label
                    }
                    .selectable(
                        selected = selected,
                        enabled = !disabled,
                        onClick = { onSelected(value) },
                        role = Role.RadioButton,
                    ),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = label,
                    style = MaterialTheme.typography.labelLarge,
                    modifier = Modifier.padding(vertical = GarriMexSpacing.sm),
                    color = if (selected) GarriMexTokens.colors.primaryForeground else GarriMexTokens.colors.foreground,
                )
            }
        }
    }
}

@Composable
private fun TermsLoadingSkeleton(modifier: Modifier = Modifier) {
    val transition = rememberInfiniteTransition(label = "skeleton")
    // alpha runs from 0.4 to 1 over 800ms and, in Reverse mode, back again, so a full pulse takes
    // 1600ms. All five 48dp bars share this value and pulse in step.
    val alpha by transition.animateFloat(
        initialValue = 0.4f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "skeletonAlpha",
    )
    Column(
        modifier = modifier.fillMaxSize().padding(GarriMexSpacing.md),
        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm),
    ) {
        repeat(5) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(48.dp)
                    .clip(RoundedCornerShape(GarriMexTokens.radius.md))
                    .background(GarriMexTokens.colors.muted.copy(alpha = alpha)),
            )
        }
    }
}

/**
 * Wraps one document in a TermsCard: an updated-time line, then one of three bodies depending on
 * what has loaded.
 */
@Composable
private fun TermsDocumentCard(
    document: TermsDocument,
    expanded: Boolean,
    markdown: String?,
    markdownFailed: Boolean,
    onExpansionChanged: (Boolean) -> Unit,
    onRetryMarkdown: () -> Unit,
    modifier: Modifier = Modifier,
) {
    TermsCard(
        title = document.title,
        expanded = expanded,
        onExpansionChanged = onExpansionChanged,
        modifier = modifier,
    ) {
        Text(
            text = "Updated ${document.timestamp}",
            style = MaterialTheme.typography.labelSmall,
            color = GarriMexTokens.colors.mutedForeground,
        )
        // Loaded markdown wins even if the key is also marked failed. A failure shows a notice
        // with a retry button; otherwise a muted line with the same message and no retry is shown.
        when {
            markdown != null -> MarkdownText(markdown)
            markdownFailed -> Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)) {
                GarriMexProblemNotice(message = "Full terms will load when connected.")
                // In ReadyTerms this retry calls onLegalExpansionChanged(true), the same call used
                // when opening a card.
                GarriMexRetryButton(label = "Retry", onClick = onRetryMarkdown)
            }
            else -> Text(
                text = "Full terms will load when connected.",
                style = MaterialTheme.typography.bodySmall,
                color = GarriMexTokens.colors.mutedForeground,
            )
        }
    }
}
