/*
 * Captures the BankAddInput and idempotency key, sending both through createBankChangeRequest when
 * the returned lambda gets an API.
 */
package com.garrimex.mobile.feature.finance

internal fun createBankChangeRequestCall(
    input: BankAddInput,
    idempotencyKey: String,
): suspend (FinanceApi) -> FinanceResult<BankChangeRequestItem> = { api ->
    api.createBankChangeRequest(
        input = input,
        idempotencyKey = idempotencyKey,
    )
}
