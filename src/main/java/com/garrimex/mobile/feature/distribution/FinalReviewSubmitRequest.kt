/*
 * Holds the draft id and revision passed to the gateway's submit.
 */
package com.garrimex.mobile.feature.distribution

data class FinalReviewSubmitRequest(
    val draftId: String,
    val revision: Int,
)
