/*
 * Review state: readiness blockers plus the newest review note, possibly absent.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionReview(
    val blockers: List<DistributionReadinessBlocker>,
    val latestReviewNote: String?,
)
