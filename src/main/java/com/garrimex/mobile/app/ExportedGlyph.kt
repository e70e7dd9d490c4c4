/*
 * Holds a glyph's x and y position and its paths, each paired with a Float.
 */
package com.garrimex.mobile.app

import androidx.compose.ui.graphics.Path

private data class ExportedGlyph(
    val x: Float,
    val y: Float,
    val paths: List<Pair<Path, Float>>,
)
