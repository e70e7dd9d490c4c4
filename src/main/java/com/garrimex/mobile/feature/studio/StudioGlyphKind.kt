/*
 * The six glyph shapes StudioGlyph can draw; each has path data.
 */
package com.garrimex.mobile.feature.studio

enum class StudioGlyphKind {
    Calendar,
    Sliders,
    Clipboard,
    Clock,
    Bell,
    Check,
}
