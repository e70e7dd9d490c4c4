package com.garrimex.mobile.feature.growth

/**
 * One platform a music link points to: its display name and its https live link.
 */
data class PromotionDestination(val name: String, val url: String)
