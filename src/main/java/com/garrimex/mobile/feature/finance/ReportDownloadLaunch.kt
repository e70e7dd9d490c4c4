/*
 * Domain record of a consumed download grant and its file location.
 */
package com.garrimex.mobile.feature.finance

data class ReportDownloadLaunch(
    val grantId: String,
    val reportType: FinanceReportType,
    val consumedAt: String,
    val downloadUrl: String,
    val downloadName: String,
)
