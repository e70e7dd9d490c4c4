/*
 * Forwards page and window unchanged to financePayouts(), adding no checks or paging logic of its
 * own.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun FinanceApi.financePayoutsFor(
    page: Int,
    window: PayoutWindow,
): FinanceResult<FinancePage<FinancePayout>> = financePayouts(page, window)
