/*
 * Opens the royalty ledger report through the coordinator registered for that type. getValue
 * throws NoSuchElementException if no coordinator is mapped.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.finance.FinanceReportType
import com.garrimex.mobile.feature.finance.ReportDownloadCoordinator

private suspend fun openRoyaltyLedgerReport(
    reportDownloadCoordinators: Map<FinanceReportType, ReportDownloadCoordinator>,
) {
    reportDownloadCoordinators.getValue(FinanceReportType.RoyaltyLedger)
        .open(FinanceReportType.RoyaltyLedger)
}
