/*
 * Makes an account primary through the finance API, passing an idempotency key.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun applyPrimaryBank(
    api: FinanceApi,
    publicId: String,
    idempotencyKey: String,
): FinanceResult<BankAccountDetail> = api.setPrimaryBank(publicId, idempotencyKey)
