/*
 * Draws a small stroked line icon for a known glyph name, built as a 24-by-24 vector from
 * SVG-style path strings. The vector is built once per name and kept with remember, so
 * recomposition with the same name reuses it. A name outside the known set yields a vector with no
 * paths, so the icon draws nothing.
 */
package com.garrimex.mobile.feature.finance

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
fun FinanceGlyph(
    name: String,
    modifier: Modifier = Modifier,
    tint: Color = MaterialTheme.colorScheme.primary,
) {
    // Keyed on name only, so a tint change does not rebuild the vector; Icon applies the tint at
    // draw time.
    val vector = remember(name) {
        ImageVector.Builder(
            name = name,
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        ).apply {
            // Each string uses SVG path syntax and may hold several subpaths; any unlisted name
            // gives an empty list.
            val paths = when (name) {
                "wallet" -> listOf(
                    "M17 8V5a1 1 0 0 0-1-1H6a2 2 0 0 0 0 4h12a1 1 0 0 1 1 1v3m0 4v3a1 1 0 0 1-1 1H6a2 2 0 0 1-2-2V6",
                    "M20 12v4h-4a2 2 0 0 1 0-4h4",
                )
                "bank" -> listOf("M3 21h18M3 10h18M5 6l7-3 7 3M4 10v11M20 10v11M8 14v3M12 14v3M16 14v3")
                "link" -> listOf("M9 15l6-6", "M11 6l.5-.5a5 5 0 0 1 7 7l-.5.5", "M13 18l-.4.5a5 5 0 0 1-7.1 0 5 5 0 0 1 0-7l.5-.5")
                "list" -> listOf("M9 6h11M9 12h11M9 18h11M5 6v.01M5 12v.01M5 18v.01")
                "chart" -> listOf("M3 3v18h18", "M7 15l4-4 3 3 6-6")
                "click" -> listOf("M9 9l5 12 1.8-5.2L21 14z", "M7.2 2.2L8 5.1M5.1 8l-2.9-.8M14 4.1L12 6M6 12l-1.9 2")
                "arrow-r" -> listOf("M5 12h14", "M13 6l6 6-6 6")
                "chev-r" -> listOf("M9 6l6 6-6 6")
                "chev-d" -> listOf("M6 9l6 6 6-6")
                "clock" -> listOf("M3 12a9 9 0 1 0 18 0a9 9 0 1 0-18 0", "M12 7v5l3 3")
                "check" -> listOf("M5 12l5 5L20 7")
                else -> emptyList()
            }
            // Paths are stroked white with round caps and joins and no fill; Icon's tint then
            // recolours the white strokes.
            paths.forEach { pathData ->
                addPath(
                    pathData = PathParser().parsePathString(pathData).toNodes(),
                    stroke = SolidColor(Color.White),
                    strokeLineWidth = 1.8f,
                    strokeLineCap = StrokeCap.Round,
                    strokeLineJoin = StrokeJoin.Round,
                )
            }
        }.build()
    }
    // A null contentDescription makes accessibility services treat the glyph as decorative.
    Icon(imageVector = vector, contentDescription = null, modifier = modifier, tint = tint)
}
