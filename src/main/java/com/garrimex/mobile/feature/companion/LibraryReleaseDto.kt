/*
 * Describes one library release as decoded from JSON by kotlinx.serialization, with SerialName
 * mapping snake_case keys such as public_id onto Kotlin properties and nesting artwork, track and
 * platform records.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings the first six fields have no default, so their keys must be present,
 * though releaseDate and artwork may be null; a missing role decodes as "owner".
 */
@Serializable
data class LibraryReleaseDto(
    @SerialName("public_id") val publicId: String,
    val title: String,
    val status: String,
    @SerialName("release_date") val releaseDate: String?,
    val artwork: SignedViewUrl?,
    val tracks: List<LibraryTrackDto>,
    // Optional fields: every one has a default so a payload missing any of
    // them still decodes.
    @SerialName("catalogue_status") val catalogueStatus: String? = null,
    @SerialName("artist_names") val artistNames: List<String> = emptyList(),
    @SerialName("release_type") val releaseType: String? = null,
    @SerialName("track_count") val trackCount: Int? = null,
    val role: String = "owner",
    @SerialName("can_request_takedown") val canRequestTakedown: Boolean = false,
    val platforms: List<PlatformDelivery> = emptyList(),
    @SerialName("muziclink_url") val muziclinkUrl: String? = null,
)
