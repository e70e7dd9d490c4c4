package com.garrimex.mobile.core.ui

import androidx.compose.ui.unit.dp

/**
 * Steps grow by 4dp up to md, then by 8dp.
 */
object GarriMexSpacing {
    val xxs = 4.dp
    val xs = 8.dp
    val sm = 12.dp
    val md = 16.dp
    val lg = 24.dp
    val xl = 32.dp
    /** Widest a reading column grows on large screens. */
    val contentMaxWidth = 840.dp
}
