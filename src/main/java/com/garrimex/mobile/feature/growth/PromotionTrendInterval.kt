/*
 * One promotion trend interval: its bounds, visits, clicks and label.
 */
package com.garrimex.mobile.feature.growth

data class PromotionTrendInterval(
    val from: String,
    val to: String,
    val visits: Int,
    val clicks: Int,
    val label: String,
)
