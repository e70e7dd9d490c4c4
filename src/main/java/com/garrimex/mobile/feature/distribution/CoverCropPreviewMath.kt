/*
 * Maps crop state to preview drawing values and picks a decode sample size.
 */
package com.garrimex.mobile.feature.distribution

/**
 * Offsets move the crop center to the middle, so centerX 0.7 gives offsetX -0.2.
 */
fun coverCropPreviewTransform(state: CoverCropState): CoverCropPreviewTransform = CoverCropPreviewTransform(
    offsetX = 0.5f - state.centerX,
    offsetY = 0.5f - state.centerY,
    scale = state.scale * 1.12f,
    rotationDegrees = state.rotationDegrees.toFloat(),
)

// Smallest power-of-two sample size that keeps both edges within maxEdgePx.
fun boundedImageSampleSize(
    width: Int,
    height: Int,
    maxEdgePx: Int,
): Int {
    require(width > 0 && height > 0 && maxEdgePx > 0)
    var sampleSize = 1
    // Rounds up when dividing, so 4000x3000 at max 1024 tries 1, 2, then 4, giving 1000x750.
    while ((width + sampleSize - 1) / sampleSize > maxEdgePx ||
        (height + sampleSize - 1) / sampleSize > maxEdgePx
    ) {
        sampleSize *= 2
    }
    return sampleSize
}
