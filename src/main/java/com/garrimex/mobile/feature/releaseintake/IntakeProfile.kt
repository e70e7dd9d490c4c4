/*
 * Serializable record of three strings with no defaults, so decoding fails if any snake_case key
 * is missing.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class IntakeProfile(
    @SerialName("public_id") val publicId: String,
    @SerialName("name_en") val nameEn: String,
    @SerialName("name_mm") val nameMm: String,
)
