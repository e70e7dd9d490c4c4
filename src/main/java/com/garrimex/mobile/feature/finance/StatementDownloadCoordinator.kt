/*
 * Drives one statement download from checking the id to opening the file, and reports its progress
 * as a StatementDownloadStatus. open checks the id, asks the repository for a download grant,
 * consumes that grant to get a launch target, checks the target against the grant and the allowed
 * hosts, then passes the URL and file name to platformActions. Every status change goes through
 * update, so the public status and the onStatusChanged callback always see the same value. Any
 * failed step ends the run with a Failed status that carries a user-facing message.
 */
package com.garrimex.mobile.feature.finance

import com.garrimex.mobile.core.platform.PlatformActionResult
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.platform.ApprovedMobilePublicHosts

/**
 * A statement id is "stm_" followed by at least four ASCII letters or digits: "stm_a1b2" passes,
 * while "stm_a1b" and "stm_a1b2-x" fail.
 */
private val STATEMENT_ID = Regex("^stm_[A-Za-z0-9]{4,}$")

/**
 * True when the launch belongs to [grant], points at an approved statement download URL
 * and names a plain `.csv` file; any exception counts as not approved.
 */
private fun StatementLaunch.isApprovedTarget(
    grant: StatementGrant,
    allowedDownloadHosts: Set<String>
): Boolean = runCatching {
    // Both ids must equal the grant's exactly, and the 128-character cap and slash checks keep the
    // name a single bare file name.
    grantId == grant.id &&
        statementId == grant.statementId &&
        isApprovedCapabilityDownloadUrl(
            downloadUrl,
            "statement",
            grant.id,
            allowedDownloadHosts
        ) &&
        downloadName.isNotBlank() &&
        downloadName.length <= 128 &&
        downloadName.endsWith(".csv") &&
        '/' !in downloadName &&
        '\\' !in downloadName
}.getOrDefault(false)

class StatementDownloadCoordinator(
    private val repository: FinanceRepository,
    private val platformActions: PlatformActions,
    private val newIdempotencyKey: () -> String,
    private val onStatusChanged: (StatementDownloadStatus) -> Unit = {},
    private val allowedDownloadHosts: Set<String> = ApprovedMobilePublicHosts
) {
    // Callers can read this, but only update writes it.
    var status: StatementDownloadStatus = StatementDownloadStatus.Idle
        private set

    suspend fun open(statementId: String): StatementDownloadStatus {
        // Read before any network call, so the later isCurrentAccount check covers the time spent
        // on both grant requests.
        val accountEpoch = repository.accountEpoch()
        // A malformed id fails at once, with no repository call.
        if (!STATEMENT_ID.matches(statementId)) {
            return update(StatementDownloadStatus.Failed("The statement is unavailable."))
        }

        update(StatementDownloadStatus.CreatingGrant)
        // Each repository call gets a fresh key from newIdempotencyKey, so one open uses two keys.
        val grant = when (val result = repository.createStatementDownloadGrant(statementId, newIdempotencyKey())) {
            is FinanceResult.Success -> result.value
            is FinanceResult.Failure -> return update(
                StatementDownloadStatus.Failed("Statement download could not be prepared.")
            )
        }
        // A grant for a different statement is rejected rather than consumed.
        if (grant.statementId != statementId) {
            return update(StatementDownloadStatus.Failed("The statement download response is invalid."))
        }

        update(StatementDownloadStatus.ConsumingGrant)
        return when (val launch = repository.consumeStatementGrant(grant.id, newIdempotencyKey())) {
            is FinanceResult.Success -> {
                val launchTarget = launch.value
                // This check runs before Opening is published, so a target that fails it never
                // reaches the platform.
                if (!launchTarget.isApprovedTarget(grant, allowedDownloadHosts)) {
                    return update(StatementDownloadStatus.Failed("The statement download response is invalid."))
                }
                update(StatementDownloadStatus.Opening)
                // Do not open the file if the signed-in account changed while the grant was being prepared.
                if (!repository.isCurrentAccount(accountEpoch)) {
                    update(StatementDownloadStatus.Failed("Your account changed. Open the statement again."))
                } else when (
                    val opened = platformActions.openDownloadedFile(
                        launchTarget.downloadUrl,
                        launchTarget.downloadName
                    )
                ) {
                    is PlatformActionResult.Success -> update(StatementDownloadStatus.Opened(opened.message))
                    is PlatformActionResult.Failure -> update(StatementDownloadStatus.Failed(opened.message))
                }
            }
            is FinanceResult.Failure -> update(
                StatementDownloadStatus.Failed("Statement download could not be authorized.")
            )
        }
    }

    // Returns its argument so the failure paths can end with return update(...) in one step.
    private fun update(value: StatementDownloadStatus): StatementDownloadStatus {
        status = value
        onStatusChanged(value)
        return value
    }
}
