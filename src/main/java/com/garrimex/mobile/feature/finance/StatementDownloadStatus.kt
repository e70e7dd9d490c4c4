/*
 * Download progress states, in the order StatementDownloadCoordinator moves through them; Opened
 * and Failed end a run and carry a user-facing message.
 */
package com.garrimex.mobile.feature.finance

sealed interface StatementDownloadStatus {
    data object Idle : StatementDownloadStatus
    data object CreatingGrant : StatementDownloadStatus
    data object ConsumingGrant : StatementDownloadStatus
    data object Opening : StatementDownloadStatus
    data class Opened(val message: String) : StatementDownloadStatus
    data class Failed(val message: String) : StatementDownloadStatus
}
