/*
 * Carries the offset, zoom and rotation used to draw the crop preview.
 */
package com.garrimex.mobile.feature.distribution

data class CoverCropPreviewTransform(
    val offsetX: Float,
    val offsetY: Float,
    val scale: Float,
    val rotationDegrees: Float,
)
