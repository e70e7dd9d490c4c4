/*
 * Phases of the review refresh; load sets Loading, then Loaded or Failed.
 */
package com.garrimex.mobile.feature.distribution

sealed interface FinalReviewLoadState {
    data object Idle : FinalReviewLoadState
    data object Loading : FinalReviewLoadState
    data object Loaded : FinalReviewLoadState
    data object Failed : FinalReviewLoadState
}
