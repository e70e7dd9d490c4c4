/*
 * Treats navigation as gesture-based when there is a bottom navigation inset but no tappable
 * bottom element.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.tappableElement
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity

@Composable
internal fun isAndroidGestureNavigation(): Boolean {
    val density = LocalDensity.current
    val navigationInset = WindowInsets.navigationBars.getBottom(density)
    // A three-button bar reserves a tappable bottom inset, while a gesture bar reserves only a
    // non-tappable one.
    return navigationInset > 0 && WindowInsets.tappableElement.getBottom(density) == 0
}
