/*
 * Fetches one filtered page of royalty ledger entries straight from the finance API.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun fetchRoyaltyLedger(
    api: FinanceApi,
    filters: RoyaltyLedgerFilters,
    page: Int,
    pageSize: Int,
): FinanceResult<FinancePage<RoyaltyLedgerItem>> {
    return api.royaltyLedger(filters, page, pageSize)
}
