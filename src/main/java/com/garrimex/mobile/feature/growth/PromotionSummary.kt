/*
 * Holds one promotion with its destination covers, share link and all-time clicks; the fields
 * after shareUrl take defaults when a caller leaves them out.
 */
package com.garrimex.mobile.feature.growth

data class PromotionSummary(
    val id: String,
    val title: String,
    val artist: String,
    val status: String,
    val role: String,
    val updatedAt: String,
    val destinationCovers: List<RemoteArtwork>,
    val shareUrl: String,
    val destinationCount: Int = 0,
    val availability: String = "unknown",
    val canShare: Boolean = false,
    val createdAt: String? = null,
    val allTimeClicks: PromotionAllTimeClicks = PromotionAllTimeClicks(),
)
