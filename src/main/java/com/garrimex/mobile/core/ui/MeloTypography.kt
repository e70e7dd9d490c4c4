/*
 * Provides a title text style derived from the active Material 3 titleLarge, at 22 sp and
 * semibold.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

object MeloTypography {
    val sheetTitle: TextStyle
        @Composable
        get() = MaterialTheme.typography.titleLarge.copy(
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
        )
}
