/*
 * Runs one report download as two repository exchanges followed by a platform open, and publishes
 * every stage through status and onStatusChanged. open first creates a grant for the requested
 * type, then consumes that grant to get launch details. It checks those details with
 * isApprovedTarget and confirms that the account epoch captured at the start is still current
 * before calling platformActions. Each repository call gets its own fresh idempotency key, and the
 * inProgress flag keeps overlapping calls from starting a second exchange.
 */
package com.garrimex.mobile.feature.finance

import com.garrimex.mobile.core.platform.PlatformActionResult
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.platform.ApprovedMobilePublicHosts

/**
 * Creates and consumes a report download grant, validates the returned
 * URL and file name, and hands the download to the platform to open.
 */
class ReportDownloadCoordinator(
    private val repository: FinanceRepository,
    private val platformActions: PlatformActions,
    private val newIdempotencyKey: () -> String,
    private val onStatusChanged: (ReportDownloadStatus) -> Unit = {},
    private val allowedDownloadHosts: Set<String> = ApprovedMobilePublicHosts,
) {
    var status: ReportDownloadStatus = ReportDownloadStatus.Idle
        private set
    private var inProgress = false

    suspend fun open(reportType: FinanceReportType): ReportDownloadStatus {
        // The epoch is captured before any network step, so the check before opening catches an
        // account switch at any point during the exchange.
        val startedAccountEpoch = repository.accountEpoch()
        // A call made while another is running returns that run's latest status and changes
        // nothing else.
        if (inProgress) return status
        inProgress = true
        try {
            update(ReportDownloadStatus.CreatingGrant)
            when (
                val grantResult = repository.createReportDownloadGrant(reportType, newIdempotencyKey())
            ) {
                is FinanceResult.Failure ->
                    return update(ReportDownloadStatus.Failed("Report download could not be prepared."))
                is FinanceResult.Success -> {
                    val grant = grantResult.value
                    // A grant issued for a different type than the one requested is rejected
                    // before it is ever consumed.
                    if (grant.reportType != reportType) {
                        return update(ReportDownloadStatus.Failed("Report download response was invalid."))
                    }

                    update(ReportDownloadStatus.ConsumingGrant)
                    when (
                        val launchResult = repository.consumeReportGrant(
                            grant.id,
                            newIdempotencyKey(),
                        )
                    ) {
                        is FinanceResult.Failure ->
                            return update(ReportDownloadStatus.Failed("Report download could not be authorized."))
                        is FinanceResult.Success -> {
                            val launch = launchResult.value
                            if (!isApprovedTarget(launch, grant, reportType, allowedDownloadHosts)) {
                                return update(ReportDownloadStatus.Failed("Report download response was invalid."))
                            }

                            update(ReportDownloadStatus.Opening)
                            // This runs after validation and just before opening, so launch
                            // details obtained under a previous account are not passed to the
                            // platform.
                            if (!repository.isCurrentAccount(startedAccountEpoch)) {
                                return update(
                                    ReportDownloadStatus.Failed("Your account changed. Open the report again."),
                                )
                            }
                            return when (
                                val opening =
                                    platformActions.openDownloadedFile(launch.downloadUrl, launch.downloadName)
                            ) {
                                is PlatformActionResult.Success ->
                                    update(ReportDownloadStatus.Opened(opening.message))
                                is PlatformActionResult.Failure ->
                                    update(ReportDownloadStatus.Failed(opening.message))
                            }
                        }
                    }
                }
            }
        } catch (_: IllegalArgumentException) {
            // An IllegalArgumentException raised anywhere in the exchange ends as the same
            // invalid-response failure, while other exception types propagate to the caller.
            return update(ReportDownloadStatus.Failed("Report download response was invalid."))
        } finally {
            // The flag is cleared on every exit, including early returns and thrown exceptions, so
            // a later call can start, and status keeps its last value.
            inProgress = false
        }
    }

    // All status changes pass through here so the stored status and the callback always agree, and
    // the value is returned so callers can write return update(...).
    private fun update(value: ReportDownloadStatus): ReportDownloadStatus {
        status = value
        onStatusChanged(value)
        return value
    }
}
