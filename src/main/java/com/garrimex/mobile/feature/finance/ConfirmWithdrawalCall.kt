/*
 * Captures the withdrawal id and idempotency key; confirmWithdrawal runs only when the returned
 * lambda receives a FinanceApi.
 */
package com.garrimex.mobile.feature.finance

internal fun confirmWithdrawalCall(
    withdrawalId: String,
    idempotencyKey: String,
): suspend (FinanceApi) -> FinanceResult<WithdrawalConfirmation> = { api ->
    api.confirmWithdrawal(
        withdrawalId = withdrawalId,
        idempotencyKey = idempotencyKey,
    )
}
