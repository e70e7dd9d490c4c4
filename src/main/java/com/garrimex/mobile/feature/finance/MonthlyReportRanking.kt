/*
 * Holds one ranked entry of a monthly report, with usage count and percentage.
 */
package com.garrimex.mobile.feature.finance

data class MonthlyReportRanking(
    val rank: Int,
    val id: String,
    val name: String,
    val meta: String,
    val usageCount: Int,
    val currency: String,
    val percentage: Int
)
