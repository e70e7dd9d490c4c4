/*
 * Callback that takes a report id and passes it to RootComponent.openFinanceReport.
 */
package com.garrimex.mobile.app

private class FinanceReportOpener(
    private val root: RootComponent,
) : (String) -> Unit {
    override fun invoke(reportId: String) = root.openFinanceReport(reportId)
}
