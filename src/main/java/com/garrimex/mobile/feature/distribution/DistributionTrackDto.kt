/*
 * Serializable track model that maps the snake_case JSON keys master_state, karaoke_state and
 * rights_ready onto camelCase properties.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON lacking a rights key decodes to an empty list.
 */
@Serializable
data class DistributionTrackDto(
    val id: String,
    val position: Int,
    val title: String,
    @SerialName("master_state") val masterState: String,
    @SerialName("karaoke_state") val karaokeState: String,
    @SerialName("rights_ready") val rightsReady: Boolean,
    val rights: List<DistributionRightDto> = emptyList(),
)
