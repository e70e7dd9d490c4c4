/*
 * Holds one computed layout: the mode, its source window, whether peer navigation shows, optional
 * left and right panes, and fold-safe panes; wide means any mode except Compact.
 */
package com.garrimex.mobile.feature.releaseintake

data class IntakeAdaptiveLayout(
    val mode: IntakeLayoutMode,
    val window: IntakeWindowSnapshot,
    val showPeerNavigation: Boolean,
    val leftPane: IntakePane? = null,
    val rightPane: IntakePane? = null,
    val safePanes: List<IntakePane> = emptyList(),
) {
    val wide: Boolean get() = mode != IntakeLayoutMode.Compact
}
