/*
 * Holds one profile as an immutable value of identity, contact, genre and count data; changes go
 * through the generated copy, and equality compares every field.
 */
package com.garrimex.mobile.feature.companion

/**
 * Only the first six parameters are required; other text fields default to empty strings, lists
 * default to empty, and the counts and profile URL default to null, which stays distinct from
 * zero.
 */
data class Profile(
    val id: String,
    val displayName: String,
    val email: String,
    val locale: String,
    val avatar: SecureUrl?,
    val socialLinks: Map<String, String>,
    val nameMm: String = "",
    val biography: String = "",
    val biographyMm: String = "",
    val legalName: String = "",
    val phone: String = "",
    val address: String = "",
    val selectedGenres: List<ProfileGenre> = emptyList(),
    val genreOptions: List<ProfileGenre> = emptyList(),
    val releaseCount: Int? = null,
    val meloVerified: Boolean = false,
    val meloFollowerCount: Long? = null,
    val meloStreamCount: Long? = null,
    val meloProfileUrl: String? = null,
)
