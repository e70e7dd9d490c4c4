/*
 * Holds one release; id, title, status, releaseDate, artwork and tracks have no defaults and must
 * be passed, while role falls back to owner and canRequestTakedown to false.
 */
package com.garrimex.mobile.feature.companion

data class ReleaseDetail(
    val id: String,
    val title: String,
    val status: ReleaseStatus,
    val releaseDate: String?,
    val artwork: SecureUrl?,
    val tracks: List<TrackCard>,
    val catalogueStatus: CatalogueStatus? = null,
    val artistNames: List<String> = emptyList(),
    val releaseType: String? = null,
    val trackCount: Int? = null,
    val role: String = "owner",
    val canRequestTakedown: Boolean = false,
    val platforms: List<PlatformDelivery> = emptyList(),
    val muziclinkUrl: String? = null,
)
