/*
 * Suspending contract that submits a request and returns its mutation outcome.
 */
package com.garrimex.mobile.feature.distribution

interface FinalReviewSubmissionGateway {
    suspend fun submit(request: FinalReviewSubmitRequest): DistributionMutationResult
}
