/*
 * Serializable signature: strokes as point lists, with aspect ratio stored under aspect_ratio.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntakeSignature(
    @SerialName("aspect_ratio") val aspectRatio: Float,
    val strokes: List<List<IntakePoint>>,
)
