/*
 * Domain form of a report download grant, with the report type held as a FinanceReportType.
 */
package com.garrimex.mobile.feature.finance

data class ReportDownloadGrant(
    val id: String,
    val reportType: FinanceReportType,
    val purpose: String,
    val expiresAt: String,
    val consumedAt: String?
)
