/*
 * Draws a round mark on a Canvas from shapes placed on a 100-by-100 grid, which is scaled to the
 * smaller side and centered. A gold radial-gradient disc sits under a cream ring and a dark center
 * dot, with a bar and a cream flag beside the center.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Path

@Composable
fun MeloBrandMark(modifier: Modifier = Modifier) {
    val brandCream = DarkStudioPalette.brandCream
    val brandCenter = DarkStudioPalette.brandCenter
    Canvas(modifier = modifier) {
        // Grid units to pixels: on a 200x300 canvas, minDimension is 200, so scale is 2.
        val scale = size.minDimension / 100f
        val center = Offset(size.width / 2, size.height / 2)
        // origin is the grid's top-left corner, so grid point (50, 50) lands on the canvas center.
        val origin = center - Offset(50f * scale, 50f * scale)
        fun point(x: Float, y: Float): Offset = origin + Offset(x * scale, y * scale)

        // The gradient centers up-left at (38, 32) with radius 75, and the disc's farthest rim
        // point is only about 61.6 units away, so the last stop is never fully reached.
        drawCircle(
            brush = Brush.radialGradient(
                0f to DarkStudioPalette.brandGoldLight,
                0.55f to DarkStudioPalette.primaryAction,
                1f to DarkStudioPalette.brandGoldShade,
                center = point(38f, 32f),
                radius = 75f * scale,
            ),
            radius = 40f * scale,
            center = center,
        )
        // Later calls paint on top, so this circle and the dot leave a cream ring 11.8 units wide.
        drawCircle(color = brandCream, radius = 21.2f * scale, center = center)
        drawCircle(color = brandCenter, radius = 9.4f * scale, center = center)
        // Bar spans grid y 29 to 50, ending at the center line.
        drawRect(
            color = brandCenter,
            topLeft = point(54.8f, 29f),
            size = Size(4.6f * scale, 21f * scale),
        )
        // Flag shares the bar's left edge at x 54.8; its lower corners at y 29.6 and 31.4 overlap
        // the bar's top.
        drawPath(
            path = Path().apply {
                moveTo(point(54.8f, 23.6f).x, point(54.8f, 23.6f).y)
                lineTo(point(67.6f, 23.6f).x, point(67.6f, 23.6f).y)
                lineTo(point(59.4f, 31.4f).x, point(59.4f, 31.4f).y)
                lineTo(point(54.8f, 29.6f).x, point(54.8f, 29.6f).y)
                close()
            },
            color = brandCream,
        )
    }
}
