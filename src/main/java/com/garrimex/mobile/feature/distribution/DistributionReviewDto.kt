/*
 * Serialized review payload; the note is read from latest_review_note and may be null.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DistributionReviewDto(
    val blockers: List<DistributionReadinessBlockerDto>,
    @SerialName("latest_review_note") val latestReviewNote: String?,
)
