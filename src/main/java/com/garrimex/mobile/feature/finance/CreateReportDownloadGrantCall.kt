/*
 * Captures the report type and idempotency key; no request is made until the returned lambda
 * receives a FinanceApi.
 */
package com.garrimex.mobile.feature.finance

internal fun createReportDownloadGrantCall(
    reportType: FinanceReportType,
    idempotencyKey: String,
): suspend (FinanceApi) -> FinanceResult<ReportDownloadGrant> = { api ->
    api.createReportDownloadGrant(
        reportType = reportType,
        idempotencyKey = idempotencyKey,
    )
}
