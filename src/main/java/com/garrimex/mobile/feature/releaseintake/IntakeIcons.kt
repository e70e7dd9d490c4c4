/*
 * Builds a fixed set of outline icons as Compose ImageVectors from SVG path strings. Each public
 * property calls icon once, which parses every path string into nodes and strokes it on a 24-unit
 * viewport with no fill. Because the properties are vals on an object, all of them are parsed
 * together the first time IntakeIcons is accessed, and later reads reuse the same instances.
 */
package com.garrimex.mobile.feature.releaseintake

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

object IntakeIcons {
    private const val circle = "M21 12a9 9 0 1 0-18 0a9 9 0 1 0 18 0"

    /**
     * The first argument names the vector and may differ from the property, as plus is named
     * "Add".
     */
    val search: ImageVector = icon("Search", "M17 10.5a6.5 6.5 0 1 0-13 0a6.5 6.5 0 1 0 13 0", "M20 20l-4.5-4.5")
    /**
     * Two diagonals crossing at (12,12) form the X; one path string may hold several M subpaths.
     */
    val close: ImageVector = icon("Close", "M18 6L6 18M6 6l12 12")
    val plus: ImageVector = icon("Add", "M12 5v14M5 12h14")
    val edit: ImageVector = icon("Edit", "M4 20h4L18.5 9.5a2.8 2.8 0 0 0-4-4L4 16v4", "M13.5 6.5l4 4")
    val ChevronLeft: ImageVector = icon("Back", "M15 6l-6 6 6 6")
    val ArrowRight: ImageVector = icon("Continue", "M5 12h14M13 6l6 6-6 6")
    /**
     * An outer circle of radius 9 and an inner circle of radius 3 share the centre (12,12), each
     * drawn as two half arcs.
     */
    val disc: ImageVector = icon("Release", "M21 12a9 9 0 1 0-18 0a9 9 0 1 0 18 0", "M15 12a3 3 0 1 0-6 0a3 3 0 1 0 6 0")
    val user: ImageVector = icon(
        "Supplier",
        "M21 12a9 9 0 1 0-18 0a9 9 0 1 0 18 0",
        "M15 10a3 3 0 1 0-6 0a3 3 0 1 0 6 0",
        "M6.2 18.8a4 4 0 0 1 3.8-2.8h4a4 4 0 0 1 3.8 2.8",
    )
    /**
     * Each v.01 draws a 0.01-unit segment that the round cap turns into a dot, giving three
     * bullets beside three lines.
     */
    val list: ImageVector = icon("Tracks", "M9 6h11M9 12h11M9 18h11M5 6v.01M5 12v.01M5 18v.01")
    val globe: ImageVector = icon(
        "Distribution",
        "M21 12a9 9 0 1 0-18 0a9 9 0 1 0 18 0",
        "M3.6 9h16.8M3.6 15h16.8M11.5 3a17 17 0 0 0 0 18M12.5 3a17 17 0 0 1 0 18",
    )
    val calendar: ImageVector = icon(
        "Calendar",
        "M6 5h12a2 2 0 0 1 2 2v12a2 2 0 0 1-2 2H6a2 2 0 0 1-2-2V7a2 2 0 0 1 2-2Z",
        "M16 3v4M8 3v4M4 11h16",
    )
    val dollar: ImageVector = icon(
        "Revenue",
        "M21 12a9 9 0 1 0-18 0a9 9 0 1 0 18 0",
        "M14.8 9a2 2 0 0 0-1.8-1h-2a2 2 0 0 0 0 4h2a2 2 0 0 1 0 4h-2a2 2 0 0 1-1.8-1M12 6.5v11",
    )
    /**
     * The tick inside the shield outline is the same path as the one in CheckCircle.
     */
    val shield: ImageVector = icon(
        "Agreement",
        "M12 3a12 12 0 0 0 8.5 3A12 12 0 0 1 12 21 12 12 0 0 1 3.5 6 12 12 0 0 0 12 3",
        "M9 12l2 2 4-4",
    )
    val CheckCircle: ImageVector = icon("Review", "M21 12a9 9 0 1 0-18 0a9 9 0 1 0 18 0", "M9 12l2 2 4-4")
    val check: ImageVector = icon("Done", "M5 12l5 5L20 7")
    val chevronDown: ImageVector = icon("Choose", "M6 9l6 6 6-6")
    val Lock: ImageVector = icon("Fixed share", "M7 11h10a2 2 0 0 1 2 2v6a2 2 0 0 1-2 2H7a2 2 0 0 1-2-2v-6a2 2 0 0 1 2-2Z", "M8 11V7a4 4 0 1 1 8 0v4")
    val Trash: ImageVector = icon("Remove", "M3 6h18M9 6V4h6v2M5 6l1 14h12l1-14M10 10v6M14 10v6")
    val Copy: ImageVector = icon(
        "Copy",
        "M10 8h8a2 2 0 0 1 2 2v8a2 2 0 0 1-2 2h-8a2 2 0 0 1-2-2v-8a2 2 0 0 1 2-2Z",
        "M16 8V6a2 2 0 0 0-2-2H6a2 2 0 0 0-2 2v8a2 2 0 0 0 2 2h2",
    )
    val Alert: ImageVector = icon("Warning", "M21 12a9 9 0 1 0-18 0a9 9 0 1 0 18 0", "M12 8v4M12 16h.01")
    val Info: ImageVector = icon("Information", "M21 12a9 9 0 1 0-18 0a9 9 0 1 0 18 0", "M12 8h.01M11 12h1v4h1")

    // Builds a 24x24 outline icon: each path is stroked, not filled.
    private fun icon(name: String, vararg paths: String): ImageVector {
        // A default size of 24dp by 24dp matches the 24 by 24 viewport, so one path unit maps to
        // one dp.
        val builder = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        // Each vararg string becomes its own stroked path, drawn in order over the ones before it.
        paths.forEach { path ->
            builder.addPath(
                pathData = PathParser().parsePathString(path).toNodes(),
                fill = null,
                stroke = SolidColor(Color.Black),
                strokeLineWidth = 1.8f,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
        return builder.build()
    }
}
