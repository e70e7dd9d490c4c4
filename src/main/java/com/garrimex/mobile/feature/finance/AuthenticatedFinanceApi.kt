/*
 * Adapts the service into the FinanceApi interface by forwarding every override, arguments
 * unchanged, to the FinanceApi that service.finance(token) returns, with the token supplied by the
 * coordinator's authorized block. All calls go through the private authorized helper, so token
 * handling and error mapping live in one place. An ApiFailure thrown anywhere in that path becomes
 * a FinanceResult.Failure carrying its error. Results the inner api returns, including its own
 * failures, pass through as they are.
 */
package com.garrimex.mobile.feature.finance

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.MobileApiService

/** Runs each finance API call with a token from the auth coordinator and maps [ApiFailure] to [FinanceResult.Failure]. */
class AuthenticatedFinanceApi(
    private val service: MobileApiService,
    private val coordinator: AuthCoordinator,
) : FinanceApi {
    /**
     * Each override below has this same one-line shape, so a new FinanceApi endpoint needs only
     * another forward through authorized and no error handling of its own.
     */
    override suspend fun earnings(): FinanceResult<EarningsSummary> = authorized { api -> api.earnings() }
    override suspend fun financePayouts(
        page: Int,
        window: PayoutWindow,
    ): FinanceResult<FinancePage<FinancePayout>> =
        authorized { api -> api.financePayouts(page, window) }
    override suspend fun payoutDetail(publicId: String): FinanceResult<FinancePayout> =
        authorized { api -> api.payoutDetail(publicId) }
    override suspend fun payoutDestinations(page: Int): FinanceResult<PayoutDestinationHistory> =
        authorized { api -> api.payoutDestinations(page) }
    override suspend fun earningsMuziclinks(): FinanceResult<EarningsMuziclinks> =
        authorized { api -> api.earningsMuziclinks() }
    override suspend fun royaltyLedger(
        filters: RoyaltyLedgerFilters,
        page: Int,
        pageSize: Int,
    ): FinanceResult<FinancePage<RoyaltyLedgerItem>> =
        authorized { api -> api.royaltyLedger(filters, page, pageSize) }
    override suspend fun statements(page: Int, pageSize: Int): FinanceResult<FinancePage<StatementItem>> =
        authorized { api -> api.statements(page, pageSize) }
    override suspend fun banks(): FinanceResult<BankAccountsPage> = authorized { api -> api.banks() }
    override suspend fun bankOptions(): FinanceResult<List<BankProviderOption>> = authorized { api -> api.bankOptions() }
    override suspend fun bankDetail(publicId: String): FinanceResult<BankAccountDetail> =
        authorized { api -> api.bankDetail(publicId) }
    override suspend fun bankRequestDetail(publicId: String): FinanceResult<BankChangeRequestItem> =
        authorized { api -> api.bankRequestDetail(publicId) }
    override suspend fun revealBank(publicId: String): FinanceResult<BankAccountReveal> =
        authorized { api -> api.revealBank(publicId) }
    /**
     * Mutating calls take an idempotencyKey from the caller and forward it untouched; this class
     * never creates or stores keys, so the caller decides whether a repeated call reuses one.
     */
    override suspend fun setPrimaryBank(publicId: String, idempotencyKey: String): FinanceResult<BankAccountDetail> =
        authorized { api -> api.setPrimaryBank(publicId, idempotencyKey) }
    override suspend fun archiveBank(publicId: String, idempotencyKey: String): FinanceResult<BankAccountDetail> =
        authorized { api -> api.archiveBank(publicId, idempotencyKey) }
    override suspend fun createBankChangeRequest(
        input: BankAddInput,
        idempotencyKey: String,
    ): FinanceResult<BankChangeRequestItem> =
        authorized { api -> api.createBankChangeRequest(input, idempotencyKey) }
    override suspend fun cancelBankChangeRequest(
        publicId: String,
        idempotencyKey: String,
    ): FinanceResult<BankChangeRequestItem> =
        authorized { api -> api.cancelBankChangeRequest(publicId, idempotencyKey) }
    override suspend fun withdrawals(page: Int, pageSize: Int): FinanceResult<FinancePage<WithdrawalHistoryItem>> =
        authorized { api -> api.withdrawals(page, pageSize) }
    override suspend fun payouts(page: Int, pageSize: Int): FinanceResult<FinancePage<PayoutHistoryItem>> =
        authorized { api -> api.payouts(page, pageSize) }
    /**
     * amountMmk and note are forwarded exactly as given; this class checks neither the sign nor
     * the range of the amount.
     */
    override suspend fun createWithdrawalDraft(
        amountMmk: Long,
        idempotencyKey: String,
        note: String?,
    ): FinanceResult<WithdrawalDraft> =
        authorized { api -> api.createWithdrawalDraft(amountMmk, idempotencyKey, note) }
    override suspend fun confirmWithdrawal(
        withdrawalId: String,
        idempotencyKey: String,
    ): FinanceResult<WithdrawalConfirmation> =
        authorized { api -> api.confirmWithdrawal(withdrawalId, idempotencyKey) }
    /**
     * The grant and consume steps are separate calls, each with its own idempotencyKey; nothing is
     * kept here between them, so the caller must pass the grantId to the consume call itself.
     */
    override suspend fun createStatementDownloadGrant(
        statementId: String,
        idempotencyKey: String,
    ): FinanceResult<StatementGrant> =
        authorized { api -> api.createStatementDownloadGrant(statementId, idempotencyKey) }
    override suspend fun consumeStatementGrant(
        grantId: String,
        idempotencyKey: String,
    ): FinanceResult<StatementLaunch> =
        authorized { api -> api.consumeStatementGrant(grantId, idempotencyKey) }
    override suspend fun createReportDownloadGrant(
        reportType: FinanceReportType,
        idempotencyKey: String,
    ): FinanceResult<ReportDownloadGrant> =
        authorized { api -> api.createReportDownloadGrant(reportType, idempotencyKey) }
    override suspend fun consumeReportGrant(
        grantId: String,
        idempotencyKey: String,
    ): FinanceResult<ReportDownloadLaunch> =
        authorized { api -> api.consumeReportGrant(grantId, idempotencyKey) }
    override suspend fun reports(page: Int, pageSize: Int): FinanceResult<MonthlyReportsOverview> =
        authorized { api -> api.reports(page, pageSize) }
    override suspend fun reportDetail(publicId: String): FinanceResult<MonthlyReportDetail> =
        authorized { api -> api.reportDetail(publicId) }

    /**
     * Generic over the result type, so one helper serves every endpoint; it returns whatever
     * FinanceResult the call produces unless an ApiFailure is thrown.
     */
    private suspend fun <T> authorized(
        call: suspend (FinanceApi) -> FinanceResult<T>,
    ): FinanceResult<T> =
        try {
            // The inner api is built inside the coordinator's block, so each run of that block
            // uses the token it was handed rather than one captured earlier.
            coordinator.authorized { token -> call(service.finance(token)) }
        } catch (failure: ApiFailure) {
            // Only ApiFailure is caught, and any other exception type reaches the caller. For
            // example, an ApiFailure thrown during confirmWithdrawal gives the caller
            // FinanceResult.Failure holding that failure's error instead of an exception.
            FinanceResult.Failure(failure.error)
        }
}
