/*
 * Enumerates download states; only Opened and Failed carry a message, and being sealed lets
 * when-expressions cover every case exhaustively.
 */
package com.garrimex.mobile.feature.finance

sealed interface ReportDownloadStatus {
    data object Idle : ReportDownloadStatus
    data object CreatingGrant : ReportDownloadStatus
    data object ConsumingGrant : ReportDownloadStatus
    data object Opening : ReportDownloadStatus
    data class Opened(val message: String) : ReportDownloadStatus
    data class Failed(val message: String) : ReportDownloadStatus
}
