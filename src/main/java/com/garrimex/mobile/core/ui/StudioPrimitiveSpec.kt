/*
 * Holds the fixed dp dimensions for the studio UI primitives, along with a compile-time flag and a
 * title line limit. Callers read the values directly from the singleton.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.ui.unit.dp

object StudioPrimitiveSpec {
    val applicationBarHeight = 68.dp
    val bottomNavigationHeight = 62.dp
    val bottomNavigationHorizontalInset = 18.dp
    val bottomNavigationBottomInset = 30.dp
    val bottomNavigationGestureBottomInset = 9.dp
    val homeHeaderActionVisualSize = 44.dp
    val bottomNavigationPadding = 7.dp
    val bottomNavigationGap = 4.dp
    val bottomNavigationItemHeight = 46.dp
    val navigationIconSize = 24.dp
    val artworkRadius = 8.dp
    val backButtonVisualSize = 44.dp
    val segmentedVisualHeight = 44.dp
    val segmentedPadding = 4.dp
    val bottomNavigationRadius = 48.dp
    /**
     * As a const, this flag is inlined into callers at compile time.
     */
    const val usesNativeSystemInsets = true
    /**
     * The 44dp visual sizes above are smaller than this value.
     */
    val minimumTouchTarget = 48.dp
    val contentSectionGap = 16.dp
    val screenGutter = 20.dp
    val panelRadius = 24.dp
    val panelPadding = 16.dp
    val controlRadius = 16.dp
    val inputHeight = 52.dp
    val stickyPrimaryHeight = 50.dp
    /**
     * Row titles are capped at two lines.
     */
    const val rowTitleMaxLines = 2
    val homeBalanceActionHeight = 48.dp
    val revenueSparklineWidth = 96.dp
    val revenueSparklineHeight = 40.dp
}
