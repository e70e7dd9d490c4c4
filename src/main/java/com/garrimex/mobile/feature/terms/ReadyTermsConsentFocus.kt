/*
 * Serves a new consent-focus request by scrolling the list to the consent item when the layout
 * needs it, waiting a frame, then focusing it. Requests are numbered, and the observed counter
 * holds the last one served, so each number is acted on once.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

private suspend fun readyTermsConsentFocus(
    state: TermsUiState.Ready,
    largeTextPortrait: Boolean,
    compactLandscape: Boolean,
    inlineConsent: Boolean,
    listState: LazyListState,
    consentFocus: FocusRequester,
    observedConsentFocusRequest: MutableLongState,
) {
    // A number not above the last one served is already handled; copying it keeps the counter in
    // step even if the number went down.
    if (state.consentFocusRequest <= observedConsentFocusRequest.longValue) {
        observedConsentFocusRequest.longValue = state.consentFocusRequest
        return
    }

    if (!largeTextPortrait) {
        listState.scrollToItem(
            index = when {
                compactLandscape -> 0
                inlineConsent -> 1
                else -> state.terms.policyPoints.size + 2
            },
        )
    }
    // Waits one frame so the scrolled-to item is laid out before focus is requested.
    withFrameNanos { _ -> }
    consentFocus.requestFocus()
    observedConsentFocusRequest.longValue = state.consentFocusRequest
}
