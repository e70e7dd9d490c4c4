/*
 * Holds one distribution right decoded by kotlinx.serialization; snake_case JSON keys map to these
 * properties, and an absent creator_public_id gives null.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Percentage is kept as text, not parsed into a number.
 */
@Serializable
data class DistributionRightDto(
    val layer: String,
    @SerialName("display_name") val displayName: String,
    @SerialName("creator_public_id") val creatorPublicId: String? = null,
    val percentage: String,
)
