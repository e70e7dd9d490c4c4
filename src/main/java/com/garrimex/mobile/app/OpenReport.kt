/*
 * Opens a finance report through the coordinator registered for its type; getValue throws
 * NoSuchElementException if no coordinator is registered for it.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.finance.FinanceReportType
import com.garrimex.mobile.feature.finance.ReportDownloadCoordinator

internal suspend fun openReport(
    reportDownloadCoordinators: Map<FinanceReportType, ReportDownloadCoordinator>,
    reportType: FinanceReportType,
) {
    reportDownloadCoordinators.getValue(reportType).open(reportType)
}
