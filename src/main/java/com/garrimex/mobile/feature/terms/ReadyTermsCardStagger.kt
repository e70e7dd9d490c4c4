/*
 * Reveals approved cards one at a time by raising a shared visible-card count, and reports through
 * a callback that the stagger has run so later calls skip it.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.delay

private suspend fun readyTermsCardStagger(
    reduceMotion: Boolean,
    approvedPointCards: List<ApprovedTermsPointCard>,
    state: TermsUiState.Ready,
    onCardStaggerConsumed: () -> Unit,
    visibleCards: MutableIntState,
) {
    // With reduced motion every card shows at once, and the callback still fires if needed so the
    // consumed flag ends up set.
    if (reduceMotion) {
        visibleCards.intValue = approvedPointCards.size
        if (!state.cardStaggerConsumed) {
            onCardStaggerConsumed()
        }
        return
    }

    if (state.cardStaggerConsumed) {
        return
    }

    // The callback runs before any delay, so a later call whose state already shows it consumed
    // returns at once.
    onCardStaggerConsumed()
    approvedPointCards.indices.forEach { index ->
        delay(timeMillis = if (index == 0) 0L else 40L)
        visibleCards.intValue = index + 1
    }
}
