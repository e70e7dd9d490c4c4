/*
 * Holds one release's details decoded from JSON with kotlinx.serialization, mapping snake_case
 * keys onto Kotlin properties through SerialName.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only properties with defaults may be missing from the payload: a missing role decodes as
 * "owner", a missing takedown flag as false, and missing lists as empty.
 */
@Serializable
data class ReleaseDetailDto(
    @SerialName("public_id") val publicId: String,
    val title: String,
    val status: String,
    @SerialName("release_date") val releaseDate: String?,
    val artwork: SignedViewUrl?,
    val tracks: List<TrackCardDto>,
    @SerialName("catalogue_status") val catalogueStatus: String? = null,
    @SerialName("artist_names") val artistNames: List<String> = emptyList(),
    @SerialName("release_type") val releaseType: String? = null,
    @SerialName("track_count") val trackCount: Int? = null,
    val role: String = "owner",
    @SerialName("can_request_takedown") val canRequestTakedown: Boolean = false,
    val platforms: List<PlatformDelivery> = emptyList(),
    @SerialName("muziclink_url") val muziclinkUrl: String? = null,
)
