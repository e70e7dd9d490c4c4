/*
 * Holds the grant id and idempotency key; the returned lambda passes them to consumeReportGrant on
 * the given API.
 */
package com.garrimex.mobile.feature.finance

internal fun consumeReportGrantCall(
    grantId: String,
    idempotencyKey: String,
): suspend (FinanceApi) -> FinanceResult<ReportDownloadLaunch> = { api ->
    api.consumeReportGrant(
        grantId = grantId,
        idempotencyKey = idempotencyKey,
    )
}
