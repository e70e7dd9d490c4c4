/*
 * Bundles one page of monthly report summaries with TopMuziclink entries and shared page metadata.
 */
package com.garrimex.mobile.feature.finance

data class MonthlyReportsOverview(
    val items: List<MonthlyReportSummary>,
    val topMuziclinks: List<TopMuziclink>,
    val meta: FinancePageMeta,
) {
    fun reportPage(): FinancePage<MonthlyReportSummary> = FinancePage(items, meta)
}
