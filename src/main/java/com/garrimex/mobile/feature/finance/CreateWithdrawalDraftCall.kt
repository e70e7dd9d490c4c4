/*
 * Captures the amount, idempotency key and note, and forwards all three to createWithdrawalDraft
 * when the returned lambda gets a FinanceApi.
 */
package com.garrimex.mobile.feature.finance

internal fun createWithdrawalDraftCall(
    amountMmk: Long,
    idempotencyKey: String,
    note: String,
): suspend (FinanceApi) -> FinanceResult<WithdrawalDraft> = { api ->
    api.createWithdrawalDraft(
        amountMmk = amountMmk,
        idempotencyKey = idempotencyKey,
        note = note,
    )
}
