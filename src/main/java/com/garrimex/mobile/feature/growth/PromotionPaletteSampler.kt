/*
 * Reduces a bitmap to a palette by reading sampled pixels as ARGB ints and handing them to
 * promotionPalette.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.graphics.toPixelMap

private class PromotionPaletteSampler(private val bitmap: ImageBitmap) {
    suspend fun sample(): List<String> {
        val pixels = bitmap.toPixelMap()
        // Sample a 24x24 grid of pixels spread evenly over the bitmap.
        val colors = buildList {
            repeat(24) { row ->
                repeat(24) { column ->
                    val sampleX = column * bitmap.width / 24
                    val sampleY = row * bitmap.height / 24
                    add(pixels[sampleX, sampleY].toArgb())
                }
            }
        }
        return promotionPalette(colors)
    }
}
