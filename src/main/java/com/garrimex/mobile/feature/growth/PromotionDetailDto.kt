package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without a default (id, title, artist, share_url, analytics_available, destinations) are
 * required, so decoding fails if any is absent. Defaulted fields fall back silently, so a missing
 * canShare or canEditStyle reads as false.
 */
@Serializable
internal data class PromotionDetailDto(
    val id: String,
    val title: String,
    val artist: String,
    val hero: ArtworkDto? = null,
    @SerialName("share_url") val shareUrl: String,
    @SerialName("analytics_available") val analyticsAvailable: Boolean,
    val destinations: List<DestinationDto>,
    // Availability and share-permission metadata. Missing fields fall back
    // to the defaults.
    val availability: String = "unknown",
    @SerialName("can_share") val canShare: Boolean = false,
    // Release-level metadata; nullable because it may be absent.
    @SerialName("release_date") val releaseDate: String? = null,
    @SerialName("release_type") val releaseType: String? = null,
    // Smart link visual style and whether it may be edited.
    val style: PromotionStyle? = null,
    @SerialName("can_edit_style") val canEditStyle: Boolean = false,
    // All-time click rollup.
    @SerialName("all_time_clicks") val allTimeClicks: PromotionAllTimeClicks = PromotionAllTimeClicks(),
)
