/*
 * Pairs a month label with an amount in MMK for trend data.
 */
package com.garrimex.mobile.feature.finance

data class TrendPoint(
    val month: String,
    val amountMmk: Long,
)
