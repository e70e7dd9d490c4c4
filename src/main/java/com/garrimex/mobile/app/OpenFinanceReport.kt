/*
 * Function object that forwards a finance report id to RootComponent.openFinanceReport.
 */
package com.garrimex.mobile.app

internal class OpenFinanceReport(
    private val root: RootComponent,
) : (String) -> Unit {
    override fun invoke(reportId: String) {
        root.openFinanceReport(reportId)
    }
}
