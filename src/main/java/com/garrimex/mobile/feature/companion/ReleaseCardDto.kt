/*
 * Holds one release card decoded by kotlinx.serialization from snake_case JSON keys, with defaults
 * so that partial payloads still decode.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The first five keys have no defaults and must be present, even where their value may be null;
 * any other key may be missing, in which case role becomes "owner", canRequestTakedown false and
 * the lists empty.
 */
@Serializable
data class ReleaseCardDto(
    @SerialName("public_id") val publicId: String,
    val title: String,
    val status: String,
    @SerialName("release_date") val releaseDate: String?,
    val artwork: SignedViewUrl?,
    @SerialName("distribution_draft_id") val distributionDraftId: String? = null,
    @SerialName("catalogue_status") val catalogueStatus: String? = null,
    @SerialName("artist_names") val artistNames: List<String> = emptyList(),
    @SerialName("release_type") val releaseType: String? = null,
    @SerialName("track_count") val trackCount: Int? = null,
    val role: String = "owner",
    @SerialName("can_request_takedown") val canRequestTakedown: Boolean = false,
    val platforms: List<PlatformDelivery> = emptyList(),
)
