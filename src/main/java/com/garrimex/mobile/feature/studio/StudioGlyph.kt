/*
 * Draws one of six line-art studio glyphs on a Compose Canvas. The map below parses each glyph's
 * path strings once, when first accessed, into Compose Paths. StudioGlyph looks up the Paths for
 * the requested kind and strokes each one inside a scale transform, so the same data fills any
 * canvas size. Colour comes from the caller, and stroke width and caps are fixed.
 */
package com.garrimex.mobile.feature.studio

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.graphics.vector.toPath

// SVG path data for each glyph, laid out in a 24x24 viewport.
private val studioGlyphs: Map<StudioGlyphKind, List<Path>> = mapOf(
    StudioGlyphKind.Calendar to listOf(
        "M6 5h12a2 2 0 0 1 2 2v12a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V7a2 2 0 0 1 2-2Z",
        "M16 3v4M8 3v4M4 11h16",
    ),
    StudioGlyphKind.Sliders to listOf(
        "M4 6h8M16 6h4M14 4v4M4 12h2M10 12h10M8 10v4M4 18h11M19 18h1M17 16v4",
    ),
    StudioGlyphKind.Clipboard to listOf(
        "M9 5H7a2 2 0 0 0-2 2v12a2 2 0 0 0 2 2h10a2 2 0 0 0 2-2V7a2 2 0 0 0-2-2h-2",
        "M11 3h2a2 2 0 0 1 2 2v0a2 2 0 0 1-2 2h-2a2 2 0 0 1-2-2v0a2 2 0 0 1 2-2Z",
        "M9 12h.01M13 12h2M9 16h.01M13 16h2",
    ),
    StudioGlyphKind.Clock to listOf(
        "M21 12a9 9 0 1 0-18 0a9 9 0 1 0 18 0",
        "M12 7v5l3 3",
    ),
    StudioGlyphKind.Bell to listOf(
        "M10 5a2 2 0 1 1 4 0 7 7 0 0 1 4 6v3a4 4 0 0 0 2 3H4a4 4 0 0 0 2-3v-3a7 7 0 0 1 4-6",
        "M9 17v1a3 3 0 0 0 6 0v-1",
    ),
    StudioGlyphKind.Check to listOf(
        "M5 12l5 5L20 7",
    ),
).mapValues { (_, data) -> data.map { PathParser().parsePathString(it).toPath() } }

@Composable
fun StudioGlyph(
    kind: StudioGlyphKind,
    modifier: Modifier,
    color: Color,
) = Canvas(modifier) {
    // Paths are defined in a 24x24 viewport and scaled to the canvas size.
    val intrinsic = 24f
    // Gives a per-axis factor: a 48x48 canvas gives 2x2. On a non-square canvas the axes scale
    // unevenly and stretch the glyph.
    val scaledSize = Size(size.width / intrinsic, size.height / intrinsic)
    // The pivot at Offset.Zero anchors scaling at the top-left corner, matching the viewport
    // origin at 0,0.
    withTransform({ scale(scaleX = scaledSize.width, scaleY = scaledSize.height, pivot = Offset.Zero) }) {
        // getValue throws for a missing key, but the map has an entry for every StudioGlyphKind
        // constant.
        studioGlyphs.getValue(kind).forEach { path ->
            val vectorStroke = 1.8f
            // Round caps turn zero-length segments such as "h.01" in Clipboard into visible dots.
            drawPath(
                path = path,
                color = color,
                style = Stroke(width = vectorStroke, cap = StrokeCap.Round, join = StrokeJoin.Round),
            )
        }
    }
}
