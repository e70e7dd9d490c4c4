package com.garrimex.mobile.core.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Search
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

/**
 * Token names of the GarriMex panels, mapped onto the dark studio palette.
 */
object GarriMexTokens {
    val colors = GarriMexColorTokens
    val radius = GarriMexRadiusTokens
    val minTouchTarget = StudioPrimitiveSpec.minimumTouchTarget
}

object GarriMexColorTokens {
    val background: Color = DarkStudioPalette.background
    val foreground: Color = DarkStudioPalette.primaryText
    val primary: Color = DarkStudioPalette.primaryAction
    val primaryForeground: Color = DarkStudioPalette.onPrimaryAction
    val muted: Color = DarkStudioPalette.actionSurface
    val mutedForeground: Color = DarkStudioPalette.secondaryText
    val border: Color = DarkStudioPalette.divider
}

object GarriMexRadiusTokens {
    val md = 12.dp
}

/** Glyphs of the GarriMex panels; a missing glyph stands in with a Material outlined icon. */
object GarriMexIcons {
    val Search: ImageVector get() = Icons.Outlined.Search
}

object GarriMexIconSize {
    val sm = 16.dp
}

object GarriMexSize {
    val policySymbolBox = 32.dp
}
