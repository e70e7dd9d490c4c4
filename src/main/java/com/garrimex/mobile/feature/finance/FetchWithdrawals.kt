/*
 * Fetches one page of withdrawal history directly from the finance API.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun fetchWithdrawals(
    api: FinanceApi,
    page: Int,
    pageSize: Int,
): FinanceResult<FinancePage<WithdrawalHistoryItem>> {
    return api.withdrawals(page, pageSize)
}
