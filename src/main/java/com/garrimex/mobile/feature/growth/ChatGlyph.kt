/*
 * Draws the small line icons of the chat screen. A string key picks an SVG path, which is parsed
 * once into an ImageVector and then drawn by Material's Icon in a theme-derived tint.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

@Composable
fun ChatGlyph(
    kind: String,
    modifier: Modifier = Modifier,
    description: String? = null,
    tint: Color = MaterialTheme.colorScheme.primary,
) {
    // Stroke-only 24x24 icon built from SVG path data; unknown kinds fall back to a chat bubble.
    val icon = remember(kind) {
        // Keys match exactly and are case-sensitive. Each string may hold several subpaths, each
        // starting with M, and they all become one path with one stroke style.
        val data = when (kind) {
            "studio" -> "M6 5H18A2 2 0 0 1 20 7V19A2 2 0 0 1 18 21H6A2 2 0 0 1 4 19V7A2 2 0 0 1 6 5Z M16 3v4M8 3v4M4 11h16"
            "finance" -> "M17 8V5a1 1 0 0 0-1-1H6a2 2 0 0 0 0 4h12a1 1 0 0 1 1 1v3m0 4v3a1 1 0 0 1-1 1H6a2 2 0 0 1-2-2V6 M20 12v4h-4a2 2 0 0 1 0-4h4"
            "distribution" -> "M12 3 A9 9 0 1 1 12 21 A9 9 0 1 1 12 3Z M12 9 A3 3 0 1 1 12 15 A3 3 0 1 1 12 9Z"
            "ai" -> "M12 3 A9 9 0 1 1 12 21 A9 9 0 1 1 12 3Z M12 17v.01M12 13.5a1.5 1.5 0 0 1 1-1.5 2.6 2.6 0 1 0-3-4"
            "plus" -> "M12 5v14M5 12h14"
            "send" -> "M10 14L21 3M21 3l-6.5 18a.55.55 0 0 1-1 0L10 14l-7-3.5a.55.55 0 0 1 0-1z"
            "close" -> "M18 6L6 18M6 6l12 12"
            "chevron" -> "M6 9l6 6 6-6"
            "info" -> "M12 3 A9 9 0 1 1 12 21 A9 9 0 1 1 12 3Z M12 16v-4M12 8h.01"
            else -> "M3 20l1.3-3.9C2 12.7 2.9 8.2 6.4 5.7c3.5-2.5 8.6-2.3 11.8.5 3.3 2.8 3.7 7.3 1.1 10.5-2.7 3.2-7.6 4.2-11.6 2.3z"
        }
        // The 24x24 viewport matches the 24dp size, so one path unit maps to one dp. The fill is
        // null, so closed shapes such as the circles stay hollow.
        ImageVector.Builder("Support $kind", 24.dp, 24.dp, 24f, 24f)
            .addPath(
                pathData = PathParser().parsePathString(data).toNodes(),
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.8f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
            .build()
    }
    // Icon's tint replaces the opaque black stroke colour. A null description leaves the glyph
    // decorative for accessibility services.
    Icon(imageVector = icon, contentDescription = description, modifier = modifier, tint = tint)
}
