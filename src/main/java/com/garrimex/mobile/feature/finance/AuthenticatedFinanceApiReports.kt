/*
 * Passes page and pageSize unchanged to reports() and returns the overview result exactly as
 * received.
 */
package com.garrimex.mobile.feature.finance

internal suspend fun FinanceApi.reportsFor(
    page: Int,
    pageSize: Int,
): FinanceResult<MonthlyReportsOverview> = reports(page, pageSize)
