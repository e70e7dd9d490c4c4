/*
 * Maps the walone typeface's three font files onto seven Compose font weights, so text styles can
 * ask for any of these weights. The fonts are loaded as Compose Multiplatform resources.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import talrinia.shared.generated.resources.Res
import talrinia.shared.generated.resources.walone_bold
import talrinia.shared.generated.resources.walone_regular
import talrinia.shared.generated.resources.walone_thin
import org.jetbrains.compose.resources.Font

object GarriMexFontFamilies {
    /**
     * The getter is composable because the resource Font call must run in composition. Each read
     * builds a new FontFamily: the thin file covers Thin and Light, regular covers Normal and
     * Medium, and bold covers the heavier three.
     */
    val walone: FontFamily
        @Composable get() = FontFamily(
            Font(Res.font.walone_thin, weight = FontWeight.Thin),
            Font(Res.font.walone_thin, weight = FontWeight.Light),
            Font(Res.font.walone_regular, weight = FontWeight.Normal),
            Font(Res.font.walone_regular, weight = FontWeight.Medium),
            Font(Res.font.walone_bold, weight = FontWeight.SemiBold),
            Font(Res.font.walone_bold, weight = FontWeight.Bold),
            Font(Res.font.walone_bold, weight = FontWeight.ExtraBold),
        )
}
