/*
 * Holds one promotion decoded from JSON by kotlinx.serialization, mapping snake_case keys onto
 * Kotlin properties.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from the input, so a payload without availability decodes
 * as "unknown". Properties without defaults are required, and decoding fails when one is missing.
 */
@Serializable
internal data class PromotionDto(
    val id: String,
    val title: String,
    val artist: String,
    val status: String,
    val role: String,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("destination_covers") val destinationCovers: List<ArtworkDto>,
    @SerialName("share_url") val shareUrl: String,
    @SerialName("destination_count") val destinationCount: Int,
    val availability: String = "unknown",
    @SerialName("can_share") val canShare: Boolean = false,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("all_time_clicks") val allTimeClicks: PromotionAllTimeClicks = PromotionAllTimeClicks(),
)
