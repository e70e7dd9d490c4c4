/*
 * Carries what a takedown of one release row needs, including an idempotency key.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionTakedownRequest(
    val releaseRowId: String,
    val reason: String,
    val consequenceConfirmed: Boolean,
    val idempotencyKey: String,
)
