/*
 * Request values for a draft track; idempotencyKey and trackId default to null.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionTrackRequest(
    val draftId: String,
    val revision: Int,
    val title: String,
    val idempotencyKey: String? = null,
    val trackId: String? = null,
)
