/*
 * Shared colour values used for the sign-in screens' styling.
 */
package com.garrimex.mobile.feature.auth

import androidx.compose.ui.graphics.Color

internal object AuthVisualTokens {
    val fieldLabel = Color(0xFFD5D8DE)
}
