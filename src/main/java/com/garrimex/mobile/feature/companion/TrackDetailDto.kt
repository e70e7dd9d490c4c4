/*
 * Describes one track's detail as decoded by kotlinx.serialization, mapping snake_case JSON keys
 * onto properties that carry its rights readiness, optional artwork link and credits.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only duration and credits have defaults, so only those two keys may be left out of the JSON.
 */
@Serializable
data class TrackDetailDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("release_public_id") val releasePublicId: String,
    val title: String,
    val position: Int,
    val status: String,
    val artwork: SignedViewUrl?,
    @SerialName("rights_total_percentage") val rightsTotalPercentage: Double,
    @SerialName("rights_ready") val rightsReady: Boolean,
    val duration: String? = null,
    val credits: List<ReleaseCredit> = emptyList(),
)
