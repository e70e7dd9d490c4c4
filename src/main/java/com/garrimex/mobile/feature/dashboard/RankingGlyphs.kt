/*
 * Builds a record-disc icon as a Compose ImageVector, made once and then reused.
 */
package com.garrimex.mobile.feature.dashboard

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

object RankingGlyphs {

    /**
     * The path strings are parsed only on first read, and Kotlin's default synchronized lazy
     * builds the icon once even under concurrent first reads.
     */
    val Disc: ImageVector by lazy {
        // The viewport matches the 24 dp size, so one path unit is one dp: the outer ring of
        // radius 9 about (12,12) spans 3 to 21, leaving 2.1 units of margin once half the 1.8
        // stroke is added.
        ImageVector.Builder(
            name = "RankingDisc",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 24f,
            viewportHeight = 24f,
        )
            .apply {
                // Outer edge and centre hole of a record, each stroked as a ring.
                listOf(
                    "M3 12a9 9 0 1 0 18 0a9 9 0 1 0 -18 0",
                    "M9 12a3 3 0 1 0 6 0a3 3 0 1 0 -6 0",
                ).forEach { data ->
                    addPath(
                        pathData = PathParser().parsePathString(data).toNodes(),
                        fill = null,
                        stroke = SolidColor(Color.Black),
                        strokeLineWidth = 1.8f,
                        strokeLineCap = StrokeCap.Round,
                        strokeLineJoin = StrokeJoin.Round,
                    )
                }
            }
            .build()
    }
}
