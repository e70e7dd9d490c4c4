/*
 * Summarises one report period, keying revenue strings and top platforms by currency.
 */
package com.garrimex.mobile.feature.finance

data class MonthlyReportSummary(
    val id: String,
    val period: String,
    val status: String,
    val revenueByCurrency: Map<String, String>,
    val topPlatformsByCurrency: Map<String, MonthlyReportPlatform>
)
