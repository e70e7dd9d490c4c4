/*
 * Serializable pair of Float coordinates, x and y.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
data class IntakePoint(
    val x: Float,
    val y: Float,
)
