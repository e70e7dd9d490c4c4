package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.GarriMexPrimaryButton
import com.garrimex.mobile.core.ui.GarriMexSpacing
import kotlinx.coroutines.delay

/**
 * Ready-state content of the terms screen: either the large-text portrait layout, or the
 * scrollable card list followed by the consent row, the legal text toggle and the accept button.
 */
@Composable
private fun BoxWithConstraintsScope.readyTermsContent(
    ready: TermsUiState.Ready,
    onScrollChanged: (Int, Int) -> Unit,
    staggerEnabled: Boolean,
    onCardsShown: () -> Unit,
    onAgreedChange: (Boolean) -> Unit,
    onLegalToggle: (Boolean) -> Unit,
    onAccept: () -> Unit,
    onRefresh: () -> Unit,
) {
    val textScale = LocalDensity.current.fontScale
    // Landscape means shorter than 500 dp and wider than tall.
    val landscape = maxHeight < 500.dp && maxWidth > maxHeight
    val largeTextPortrait = !landscape && textScale > 1.3f
    val compactOrLargeText = landscape || textScale > 1.3f
    val cardsOnlyLargeText = compactOrLargeText && !landscape
    val largeText = textScale > 1.3f
    val lazyListState = rememberLazyListState(
        initialFirstVisibleItemIndex = ready.scrollIndex,
        initialFirstVisibleItemScrollOffset = ready.scrollOffset,
    )
    val consentFocusRequester = remember { FocusRequester() }
    // Card models are rebuilt only when the policy points change.
    val cards = remember(ready.terms.policyPoints) {
        approvedTermsPointCards(ready.terms.policyPoints)
    }
    var handledConsentFocus by remember { mutableLongStateOf(ready.consentFocusRequest) }
    // Keyed on the terms version, so a new version recomputes the starting count instead of
    // keeping the old one.
    var visibleCards by remember(ready.terms.version) {
        mutableIntStateOf(
            if (ready.cardStaggerConsumed || staggerEnabled) {
                cards.size
            } else {
                0
            },
        )
    }
    // Reports every distinct first-item/offset pair, so the caller can feed it back as
    // ready.scrollIndex and ready.scrollOffset when this list state is created again.
    LaunchedEffect(lazyListState) {
        snapshotFlow {
            lazyListState.firstVisibleItemIndex to lazyListState.firstVisibleItemScrollOffset
        }.collect { (index, offset) -> onScrollChanged(index, offset) }
    }
    // Reveals one card every 55 ms and reports each step through onCardsShown. For example, four
    // cards are fully shown after 220 ms. The effect restarts when the version, the consumed flag
    // or staggerEnabled changes, and cancelling it midway leaves visibleCards at the partial
    // count.
    LaunchedEffect(ready.terms.version, ready.cardStaggerConsumed, staggerEnabled) {
        if (!ready.cardStaggerConsumed && staggerEnabled) {
            visibleCards = 0
            cards.indices.forEach { index ->
                delay(55)
                visibleCards = index + 1
                onCardsShown()
            }
        }
    }
    // handledConsentFocus starts equal to the current request, so only a request that changes
    // after first composition moves focus. A request that arrives in the regular layout stays
    // pending and is served once the layout becomes compact or large-text.
    LaunchedEffect(ready.consentFocusRequest, compactOrLargeText) {
        if (compactOrLargeText && handledConsentFocus != ready.consentFocusRequest) {
            handledConsentFocus = ready.consentFocusRequest
            consentFocusRequester.requestFocus()
        }
    }
    if (largeTextPortrait) {
        LargeTextPortraitTerms(
            ready = ready,
            cards = cards,
            listState = lazyListState,
            focusRequester = consentFocusRequester,
            onAgreedChange = onAgreedChange,
            onLegalToggle = onLegalToggle,
            onAccept = onAccept,
            onRefresh = onRefresh,
        )
    } else {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The weight gives the list whatever height is left, so the consent row and button
            // below it stay on screen.
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = lazyListState,
                contentPadding = PaddingValues(GarriMexSpacing.lg, if (compactOrLargeText) GarriMexSpacing.sm else GarriMexSpacing.lg),
                verticalArrangement = Arrangement.spacedBy(
                    if (compactOrLargeText) {
                        GarriMexSpacing.xs
                    } else {
                        GarriMexSpacing.sm
                    },
                ),
            ) {
                readyTermsCardList(
                    ready = ready,
                    compactOrLargeText = compactOrLargeText,
                    landscape = landscape,
                    onAgreedChange = onAgreedChange,
                    onAccept = onAccept,
                    staggerEnabled = staggerEnabled,
                    cards = cards,
                    largeText = largeText,
                    cardsOnlyLargeText = cardsOnlyLargeText,
                    textScale = textScale,
                    visibleCards = visibleCards,
                    consentFocusRequester = consentFocusRequester,
                    columnScope = this@Column,
                    onLegalToggle = onLegalToggle,
                    onRefresh = onRefresh,
                )
            }
            // The consent row and the legal toggle are pinned below the list only in the regular
            // layout. Otherwise readyTermsCardList gets the consent callbacks and focus requester.
            if (!compactOrLargeText) {
                TermsConsentRow(
                    label = ready.terms.agreementCopy,
                    checked = ready.agreed,
                    hasError = ready.consentValidationVisible,
                    interactionEnabled = !ready.submitting && !ready.refreshingVersion,
                    focusRequester = consentFocusRequester,
                    onCheckedChange = onAgreedChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = GarriMexSpacing.lg, vertical = GarriMexSpacing.xxs),
                    errorText = "I agree to the updated Terms.",
                )
                TextButton(
                    onClick = { onLegalToggle(!ready.legalExpanded) },
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .heightIn(min = 38.dp),
                ) { Text(if (ready.legalExpanded) "Hide the full Terms" else "Read the full Terms") }
                if (ready.legalExpanded) Text(
                    ready.terms.legalBody,
                    modifier = Modifier.padding(horizontal = GarriMexSpacing.lg),
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            if (!compactOrLargeText || cardsOnlyLargeText) {
                GarriMexPrimaryButton(
                    "Accept and continue",
                    onAccept,
                    modifier = Modifier.padding(GarriMexSpacing.md),
                    enabled = ready.acceptEnabled,
                    loading = ready.submitting || ready.refreshingVersion,
                    staggerEnabled = staggerEnabled,
                )
            }
        }
    }
}
