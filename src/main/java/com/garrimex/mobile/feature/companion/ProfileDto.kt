/*
 * Maps a profile's JSON fields, keyed in snake_case, onto Kotlin properties through
 * kotlinx.serialization, with no logic of its own.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Under default Json settings, the first six keys must be present for decoding to succeed, avatar
 * included even though it may be null; every later property has a default and may be omitted.
 * Follower and stream counts are kept as strings, not numbers.
 */
@Serializable
data class ProfileDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("display_name") val displayName: String,
    val email: String,
    val locale: String,
    val avatar: SignedViewUrl?,
    @SerialName("social_links") val socialLinks: Map<String, String>,
    @SerialName("name_mm") val nameMm: String? = null,
    val biography: String? = null,
    @SerialName("biography_mm") val biographyMm: String? = null,
    @SerialName("legal_name") val legalName: String? = null,
    val phone: String? = null,
    val address: String? = null,
    @SerialName("selected_genres") val selectedGenres: List<ProfileGenreDto> = emptyList(),
    @SerialName("genre_options") val genreOptions: List<ProfileGenreDto> = emptyList(),
    @SerialName("release_count") val releaseCount: Int? = null,
    @SerialName("melo_verified") val meloVerified: Boolean = false,
    @SerialName("melo_follower_count") val meloFollowerCount: String? = null,
    @SerialName("melo_stream_count") val meloStreamCount: String? = null,
    @SerialName("melo_profile_url") val meloProfileUrl: String? = null,
)
