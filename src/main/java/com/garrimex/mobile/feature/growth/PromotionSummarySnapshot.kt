package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
data class PromotionSummarySnapshot(
    val id: String,
    val title: String,
    val artist: String,
    val status: String,
    val role: String,
    val updatedAt: String,
    val shareUrl: String,
) {
    /**
     * Covers come back empty and the other fields take their defaults, so a round trip through
     * from loses counts, availability, the sharing flag, creation time and clicks.
     */
    fun toDomain(): PromotionSummary =
        PromotionSummary(
            id = id,
            title = title,
            artist = artist,
            status = status,
            role = role,
            updatedAt = updatedAt,
            destinationCovers = emptyList(),
            shareUrl = shareUrl,
        )

    companion object {
        fun from(value: PromotionSummary): PromotionSummarySnapshot =
            PromotionSummarySnapshot(
                id = value.id,
                title = value.title,
                artist = value.artist,
                status = value.status,
                role = value.role,
                updatedAt = value.updatedAt,
                shareUrl = value.shareUrl,
            )
    }
}
