package com.garrimex.mobile.feature.growth

/** Daily count point. */
data class DailyCount(val date: String, val count: Int)
