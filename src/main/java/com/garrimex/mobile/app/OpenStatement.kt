/*
 * Suspends while the given statement download coordinator opens the statement with this id.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.finance.StatementDownloadCoordinator

internal suspend fun openStatement(
    coordinator: StatementDownloadCoordinator,
    statementId: String,
) {
    coordinator.open(statementId)
}
