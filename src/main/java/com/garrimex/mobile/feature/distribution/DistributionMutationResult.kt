/*
 * Lists the outcomes of a draft change: a saved draft, per-field validation messages, a stale
 * revision with the current number, a failure message, or cancellation.
 */
package com.garrimex.mobile.feature.distribution

sealed interface DistributionMutationResult {
    data class Saved(val draft: DistributionDraft) : DistributionMutationResult

    /**
     * Maps each field key to its messages.
     */
    data class Validation(
        val fields: Map<String, List<String>>,
    ) : DistributionMutationResult

    data class Stale(
        val currentRevision: Int,
    ) : DistributionMutationResult

    data class Failure(
        val message: String,
    ) : DistributionMutationResult

    data object Cancelled : DistributionMutationResult
}
