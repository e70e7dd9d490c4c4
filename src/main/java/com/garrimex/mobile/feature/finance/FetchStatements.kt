/*
 * Fetches one page of statements directly from the finance API.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun fetchStatements(
    api: FinanceApi,
    page: Int,
    pageSize: Int,
): FinanceResult<FinancePage<StatementItem>> {
    return api.statements(page, pageSize)
}
