/*
 * Holds one track card decoded from JSON by kotlinx.serialization.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case keys to these properties; duration and credits become null and an
 * empty list when their keys are absent.
 */
@Serializable
data class TrackCardDto(
    @SerialName("public_id")
    val publicId: String,
    val title: String,
    val position: Int,
    val status: String,
    val artwork: SignedViewUrl?,
    @SerialName("rights_total_percentage")
    val rightsTotalPercentage: Double,
    @SerialName("rights_ready")
    val rightsReady: Boolean,
    val duration: String? = null,
    val credits: List<ReleaseCredit> = emptyList(),
)
