/*
 * Holds one library track decoded from JSON with kotlinx.serialization, renaming the snake_case id
 * keys.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent release id, duration or credits take their defaults, but the artwork key must be present
 * even when null.
 */
@Serializable
data class LibraryTrackDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("release_public_id") val releasePublicId: String? = null,
    val title: String,
    val position: Int,
    val status: String,
    val artwork: SignedViewUrl?,
    val duration: String? = null,
    val credits: List<ReleaseCredit> = emptyList(),
)
