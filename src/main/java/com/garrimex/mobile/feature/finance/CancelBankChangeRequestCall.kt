/*
 * Captures the id and idempotency key; cancelBankChangeRequest runs only when the returned lambda
 * receives a FinanceApi.
 */
package com.garrimex.mobile.feature.finance

internal fun cancelBankChangeRequestCall(
    publicId: String,
    idempotencyKey: String,
): suspend (FinanceApi) -> FinanceResult<BankChangeRequestItem> = { api ->
    api.cancelBankChangeRequest(
        publicId = publicId,
        idempotencyKey = idempotencyKey,
    )
}
