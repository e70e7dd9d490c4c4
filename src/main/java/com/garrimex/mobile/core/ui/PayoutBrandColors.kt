/*
 * Fixed provider colors, with one shared color for content drawn on them.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.ui.graphics.Color

object PayoutBrandColors {
    val kbz = Color(0xFF0B4EA5)
    val cb = Color(0xFF00843D)
    val kpay = Color(0xFF005CBD)
    val onProvider = Color.White
}
