/*
 * Defines a shared Compose color constant, sectionLabel, visible only within this module.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.ui.graphics.Color

internal object AccountVisualTokens {
    val sectionLabel: Color = Color(0xFF9EA3AE)
}
