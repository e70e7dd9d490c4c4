/*
 * Opens the usage report through the coordinator mapped to FinanceReportType.Usage. A missing
 * entry makes getValue throw NoSuchElementException.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.finance.FinanceReportType
import com.garrimex.mobile.feature.finance.ReportDownloadCoordinator

private suspend fun openUsageReport(
    reportDownloadCoordinators: Map<FinanceReportType, ReportDownloadCoordinator>,
) {
    reportDownloadCoordinators.getValue(FinanceReportType.Usage).open(FinanceReportType.Usage)
}
