package com.garrimex.mobile.feature.releaseintake

/** A pane's rectangle; width and height never go below zero. */
public data class IntakePane(
    val left: Float,
    val top: Float,
    val right: Float,
    val bottom: Float,
) {
    /**
     * Inverted edges give zero, not negative: left 10, right 4 yields width 0.
     */
    public val width: Float get() = (right - left).coerceAtLeast(0f)
    public val height: Float get() = (bottom - top).coerceAtLeast(0f)
}
