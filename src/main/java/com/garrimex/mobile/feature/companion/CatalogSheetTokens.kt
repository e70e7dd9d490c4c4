/*
 * Fixed colours for the catalog sheet, kept in one object so every caller reads the same constants
 * whatever the theme.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.ui.graphics.Color

object CatalogSheetTokens {
    val fieldLabel = Color(0xFFD5D8DE)
    val logoOutline = Color(0xFF1A1A20)
    val radioOutline = Color(0xFF8E929B)
    val destructiveTop = Color(0xFFF25C5C)
    val destructiveBottom = Color(0xFFD93A3A)
    val warningText = Color(0xFFE6D3A0)
    val warningTitle = Color(0xFFFFB46B)
}
