/*
 * Holds one ranked music link's visit count and percentage share for a reporting period, as
 * decoded from JSON.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps the snake_case JSON keys onto camelCase properties.
 */
@Serializable
data class TopMuziclinkDto(
    @SerialName("public_id") val publicId: String,
    val title: String,
    val artist: String,
    @SerialName("visit_count") val visitCount: Int,
    val percentage: Int,
    val rank: Int,
    @SerialName("period_from") val periodFrom: String,
    @SerialName("period_to") val periodTo: String,
)
