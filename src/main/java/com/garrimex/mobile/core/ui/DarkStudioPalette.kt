/*
 * Holds the fixed colors and the one gradient brush of a dark Compose theme as properties of a
 * singleton, with several entries aliasing others so they change together.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

object DarkStudioPalette {
    val background = Color(0xFF0B0C10)
    val launchBackground = Color(0xFF08080B)
    val brandGoldLight = Color(0xFFF0B925)
    val brandGoldShade = Color(0xFFA97900)
    val brandCream = Color(0xFFF3E7C6)
    val brandCenter = Color(0xFFC68F02)
    /**
     * Aliases the background, so the application bar stays identical to it.
     */
    val applicationBar = background
    val quietSurface = Color(0xFF14161C)
    val raisedSurface = Color(0xFF1C1F27)
    val actionSurface = Color(0xFF262A33)
    val navigationSurface = quietSurface

    val primaryText = Color(0xFFF4F4F6)
    val secondaryText = Color(0xFFA4A8B3)
    val documentText = Color(0xFFC9CCD3)
    val formLabel = Color(0xFFD5D8DE)
    val mutedLabel = Color(0xFF8A8F9A)
    /**
     * Translucent white takes its tone from the surface beneath, giving a faint fill and a
     * stronger edge.
     */
    val noteSurface = Color.White.copy(alpha = 0.04f)
    val noteBorder = Color.White.copy(alpha = 0.10f)
    val noteText = Color(0xFFB4B8C1)
    val tertiaryText = Color(0xFF6F7480)

    val primaryAction = Color(0xFFD69E04)
    /**
     * Derived from primaryAction at 12% alpha, so changing primaryAction also retints this tile.
     */
    val goldTileSurface = primaryAction.copy(alpha = 0.12f)
    val onPrimaryAction = Color(0xFF1C1400)
    val goldHighlight = Color(0xFFEDB625)
    val goldShade = Color(0xFFB88702)
    val supportiveAccent = Color(0xFF6AA8FF)
    val divider = Color(0xFF2A2E38)

    val error = Color(0xFFFF6B6B)
    val requestedStatus = Color(0xFFFF9F43)
    val withdrawalPendingTile = Color(0xFFE8832A)
    val warning = goldHighlight
    val success = Color(0xFF3DD68C)

    val glassHighlight = Color.White.copy(alpha = 0.16f)
    val glassBorder = Color.White.copy(alpha = 0.14f)
    val heroScrim = Color(0xFF09090B)
    val warmGlassTop = Color(0xFF302C2A)
    val warmGlassMiddle = Color(0xFF151416)
    val warmGlassBase = Color(0xFF0D0D10)

    /**
     * Runs from warning at the top, through primaryAction at 55% height, to goldShade at the
     * bottom; it needs those three declared above it, because object properties initialize in
     * declaration order.
     */
    val goldGradient = Brush.verticalGradient(
        0f to warning,
        0.55f to primaryAction,
        1f to goldShade,
    )
}
