/*
 * Pairs a text label with an integer count as one breakdown entry.
 */
package com.garrimex.mobile.feature.growth

data class BreakdownCount(val label: String, val count: Int)
