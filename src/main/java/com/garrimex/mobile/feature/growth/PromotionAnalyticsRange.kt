package com.garrimex.mobile.feature.growth

/**
 * The inclusive reporting window of music-link analytics, as yyyy-MM-dd dates.
 */
data class PromotionAnalyticsRange(val from: String, val to: String)
