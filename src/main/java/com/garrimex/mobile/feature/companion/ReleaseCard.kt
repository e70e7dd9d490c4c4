/*
 * Immutable data for one release card; only id, title, status, release date and artwork must be
 * passed.
 */
package com.garrimex.mobile.feature.companion

/**
 * When left out, the role is "owner", takedown is not allowed, and the artist and platform lists
 * are empty.
 */
data class ReleaseCard(
    val id: String,
    val title: String,
    val status: ReleaseStatus,
    val releaseDate: String?,
    val artwork: SecureUrl?,
    val distributionDraftId: String? = null,
    val catalogueStatus: CatalogueStatus? = null,
    val artistNames: List<String> = emptyList(),
    val releaseType: String? = null,
    val trackCount: Int? = null,
    val role: String = "owner",
    val canRequestTakedown: Boolean = false,
    val platforms: List<PlatformDelivery> = emptyList(),
)
