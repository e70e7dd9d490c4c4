/*
 * Suspends while the statement download coordinator opens the statement with the given id.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.finance.StatementDownloadCoordinator

private suspend fun openStatementDownload(
    coordinator: StatementDownloadCoordinator,
    statementId: String,
) {
    coordinator.open(statementId)
}
