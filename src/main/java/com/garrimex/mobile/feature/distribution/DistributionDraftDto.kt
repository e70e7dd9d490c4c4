/*
 * Holds one distribution draft as a serializable data class, mapping snake_case keys such as
 * rights_ready onto camelCase properties and nesting setup, cover, track, destination and blocker
 * objects.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default Json settings every key must be present to decode,
 * including latest_review_note even when its value is null.
 */
@Serializable
data class DistributionDraftDto(
    val id: String,
    val revision: Int,
    val status: String,
    val editable: Boolean,
    val setup: DistributionSetupDto,
    val cover: DistributionCoverDto,
    val tracks: List<DistributionTrackDto>,
    @SerialName("rights_ready")
    val rightsReady: Boolean,
    @SerialName("selected_destinations")
    val selectedDestinations: List<DistributionDestinationDto>,
    @SerialName("readiness_blockers")
    val readinessBlockers: List<DistributionReadinessBlockerDto>,
    @SerialName("latest_review_note")
    val latestReviewNote: String?,
    @SerialName("updated_at")
    val updatedAt: String,
)
