package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An artist listed on a release-intake submission. */
@Serializable
data class IntakeSubmissionArtist(
    @SerialName("name_en") val nameEn: String = "",
    @SerialName("name_mm") val nameMm: String = "",
)
