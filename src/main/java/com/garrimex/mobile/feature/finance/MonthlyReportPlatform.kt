package com.garrimex.mobile.feature.finance

/**
 * The top platform of one currency in a monthly report.
 */
data class MonthlyReportPlatform(
    val id: String,
    val name: String,
)
