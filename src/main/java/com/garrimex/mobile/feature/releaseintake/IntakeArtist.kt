package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// -- Artists ------------------------------------------------------------------

@Serializable
data class IntakeArtist(
    @SerialName("artist_public_id") val artistPublicId: String? = null,
    @SerialName("name_en") val nameEn: String = "",
    @SerialName("name_mm") val nameMm: String = "",
    @SerialName("is_new") val isNew: Boolean = true,
)
