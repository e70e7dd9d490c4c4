/*
 * Holds fixed dark-palette colors as ARGB literals, mostly top and bottom pairs for vertical
 * fills, with translucent variants made through copy(alpha).
 */
package com.garrimex.mobile.core.ui

import androidx.compose.ui.graphics.Color

internal object MeloGlassTokens {
    val canvas = Color(0xFF0D0D10)
    val canvasBottom = Color(0xFF08080B)
    val ambientGold = Color(0xFFD69E04)
    val ambientWarm = Color(0xFFFF8C28)
    /**
     * Card, sheet and modal reuse the same two base colors and differ only in alpha, rising from
     * 0.58/0.46 to 0.92/0.94, so heavier surfaces show less of what lies behind.
     */
    val cardTop = Color(0xFF282830).copy(alpha = 0.58f)
    val cardBottom = Color(0xFF101016).copy(alpha = 0.46f)
    val sheetTop = Color(0xFF282830).copy(alpha = 0.86f)
    val sheetBottom = Color(0xFF101016).copy(alpha = 0.90f)
    val modalTop = Color(0xFF282830).copy(alpha = 0.92f)
    val modalBottom = Color(0xFF101016).copy(alpha = 0.94f)
    val sheetHandle = Color(0xFF262A33)
    val sheetScrim = Color(0xFF030406).copy(alpha = 0.66f)
    val navTop = Color(0xFF5C5C64).copy(alpha = 0.52f)
    val navBottom = Color(0xFF34343C).copy(alpha = 0.50f)
    /**
     * Edges, segments and reflections are white at low alpha, so they lighten whatever lies
     * beneath instead of setting a hue.
     */
    val navEdge = Color.White.copy(alpha = 0.20f)
    val segmentTop = Color.White.copy(alpha = 0.20f)
    val segmentBottom = Color.White.copy(alpha = 0.07f)
    val segmentEdge = Color.White.copy(alpha = 0.40f)
    /**
     * Same base color as cardBottom, kept more opaque at both ends.
     */
    val mediaControlTop = Color(0xFF101016).copy(alpha = 0.76f)
    val mediaControlBottom = Color(0xFF101016).copy(alpha = 0.68f)
    val edge = Color.White.copy(alpha = 0.14f)
    val inputEdge = Color.White.copy(alpha = 0.12f)
    val upperReflection = Color.White.copy(alpha = 0.30f)
    val lowerReflection = Color.White.copy(alpha = 0.04f)
}
