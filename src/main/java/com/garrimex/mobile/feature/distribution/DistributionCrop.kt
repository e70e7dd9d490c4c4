/*
 * Crop values without serialization annotations; center and scale stay strings.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionCrop(
    val centerX: String,
    val centerY: String,
    val scale: String,
    val rotation: Int,
)
