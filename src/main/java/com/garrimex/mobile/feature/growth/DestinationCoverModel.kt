/*
 * Builds display data for artwork, falling back to "Artwork unavailable" and a 1 by 1 size when
 * the artwork or its fields are null.
 */
package com.garrimex.mobile.feature.growth

data class DestinationCoverModel(
    val imageUrl: String?,
    val contentDescription: String,
    val width: Int,
    val height: Int,
) {
    companion object {
        fun from(artwork: RemoteArtwork?): DestinationCoverModel =
            DestinationCoverModel(
                imageUrl = artwork?.url,
                contentDescription = artwork?.alt ?: "Artwork unavailable",
                width = artwork?.width ?: 1,
                height = artwork?.height ?: 1,
            )
    }
}
