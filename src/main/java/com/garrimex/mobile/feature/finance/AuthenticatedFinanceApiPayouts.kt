/*
 * Hands page and pageSize directly to payouts(); neither value is range-checked before the call.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun FinanceApi.payoutsFor(
    page: Int,
    pageSize: Int,
): FinanceResult<FinancePage<PayoutHistoryItem>> = payouts(page, pageSize)
