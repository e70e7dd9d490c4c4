/*
 * Pairs a picked artwork's URI with its decoded preview bitmap.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.ui.graphics.ImageBitmap

data class CoverCropPickedArtwork(
    val assetUri: String,
    val preview: ImageBitmap,
)
