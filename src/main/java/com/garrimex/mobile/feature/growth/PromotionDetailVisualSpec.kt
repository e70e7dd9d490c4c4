package com.garrimex.mobile.feature.growth

/** Fixed layout dimensions for the promotion detail screen. */
object PromotionDetailVisualSpec {
    /**
     * Height of the hero area in dp.
     */
    const val heroHeightDp = 166
    /** Number of dock rows visible at once. */
    const val visibleDockRows = 4
}
