/*
 * Holds one release-intake submission, decoded by kotlinx.serialization, with its artists nested
 * as IntakeSubmissionArtist values.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails unless every key, including the snake_case names
 * given by SerialName, is present.
 */
@Serializable
data class IntakeSubmission(
    @SerialName("public_id") val publicId: String,
    @SerialName("reference_code") val referenceCode: String,
    val status: String,
    @SerialName("submitted_at") val submittedAt: String,
    val title: String,
    @SerialName("release_type") val releaseType: String,
    val artists: List<IntakeSubmissionArtist>,
    @SerialName("track_count") val trackCount: Int,
)
