/*
 * Carries the optional profile fields of an update as a kotlinx serializable request, mapping
 * several properties to snake_case keys; every field defaults to null, so callers set only what
 * changes, and avatar stays in memory only.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class ProfileUpdateRequest(
    @SerialName("display_name") val displayName: String? = null,
    val locale: String? = null,
    @SerialName("social_links") val socialLinks: Map<String, String>? = null,
    @SerialName("name_mm") val nameMm: String? = null,
    val biography: String? = null,
    @SerialName("biography_mm") val biographyMm: String? = null,
    @SerialName("genre_ids") val genreIds: List<String>? = null,
    // Excluded from serialization
    @Transient val avatar: ProfileAvatar? = null,
)
