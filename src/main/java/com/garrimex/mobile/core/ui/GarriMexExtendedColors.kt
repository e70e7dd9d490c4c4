/*
 * Holds the app's extra theme colors: success, warning and a work-surface pair.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.ui.graphics.Color

data class GarriMexExtendedColors(
    val success: Color,
    val warning: Color,
    val workSurface: Color,
    val onWorkSurface: Color,
)
