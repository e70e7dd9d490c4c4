/*
 * Holds the grant id and idempotency key; the returned lambda passes them to consumeStatementGrant
 * on the given API.
 */
package com.garrimex.mobile.feature.finance

internal fun consumeStatementGrantCall(
    grantId: String,
    idempotencyKey: String,
): suspend (FinanceApi) -> FinanceResult<StatementLaunch> = { api ->
    api.consumeStatementGrant(
        grantId = grantId,
        idempotencyKey = idempotencyKey,
    )
}
