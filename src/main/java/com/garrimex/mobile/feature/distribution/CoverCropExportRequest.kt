/*
 * Holds the chosen crop center, zoom, rotation and output aspect for export.
 */
package com.garrimex.mobile.feature.distribution

data class CoverCropExportRequest(
    val assetUri: String,
    val centerX: Float,
    val centerY: Float,
    val scale: Float,
    val rotationDegrees: Int,
    val outputAspectRatio: Float = 1f,
)
