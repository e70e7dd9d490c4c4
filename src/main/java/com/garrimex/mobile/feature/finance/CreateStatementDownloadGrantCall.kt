/*
 * Captures the statement id and idempotency key; createStatementDownloadGrant is called only when
 * the returned lambda runs against an API.
 */
package com.garrimex.mobile.feature.finance

internal fun createStatementDownloadGrantCall(
    statementId: String,
    idempotencyKey: String,
): suspend (FinanceApi) -> FinanceResult<StatementGrant> = { api ->
    api.createStatementDownloadGrant(
        statementId = statementId,
        idempotencyKey = idempotencyKey,
    )
}
