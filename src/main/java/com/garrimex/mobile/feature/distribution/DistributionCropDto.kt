/*
 * Serializable crop read from JSON, mapping center_x and center_y keys; center and scale stay
 * strings.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DistributionCropDto(
    @SerialName("center_x") val centerX: String,
    @SerialName("center_y") val centerY: String,
    val scale: String,
    val rotation: Int,
)
