/*
 * Declares the suspend operations the finance feature uses for earnings, ledgers, payouts,
 * withdrawals, statements, reports and bank accounts, each returning a FinanceResult. Several
 * operations have default bodies that return a Failure carrying AppError.Unexpected, so an
 * implementation can override only what it supports, and callers must handle that failure.
 * Statement and report downloads take two steps: first a grant is created, then it is consumed by
 * grant id. Calls that create, confirm, consume, cancel or change something take an idempotency
 * key.
 */
package com.garrimex.mobile.feature.finance

import com.garrimex.mobile.core.network.AppError

interface FinanceApi {
  suspend fun earnings(): FinanceResult<EarningsSummary>
  /**
   * The default body means an implementation that does not override this always reports an
   * unexpected error.
   */
  suspend fun earningsMuziclinks(): FinanceResult<EarningsMuziclinks> =
    FinanceResult.Failure(AppError.Unexpected())
  /**
   * Starts at page 1 with 25 rows unless the caller passes other values; default filters are an
   * empty RoyaltyLedgerFilters().
   */
  suspend fun royaltyLedger(
    filters: RoyaltyLedgerFilters = RoyaltyLedgerFilters(),
    page: Int = 1,
    pageSize: Int = 25,
  ): FinanceResult<FinancePage<RoyaltyLedgerItem>>
  suspend fun withdrawals(page: Int = 1, pageSize: Int = 10): FinanceResult<FinancePage<WithdrawalHistoryItem>>
  suspend fun payoutDetail(publicId: String): FinanceResult<FinancePayout> =
    FinanceResult.Failure(AppError.Unexpected())
  suspend fun payouts(page: Int = 1, pageSize: Int = 10): FinanceResult<FinancePage<PayoutHistoryItem>> =
    FinanceResult.Failure(AppError.Unexpected())
  /**
   * Takes no page size, unlike payouts; the window narrows which payouts are listed and defaults
   * to AllHistory.
   */
  suspend fun financePayouts(page: Int = 1, window: PayoutWindow = PayoutWindow.AllHistory): FinanceResult<FinancePage<FinancePayout>> =
    FinanceResult.Failure(AppError.Unexpected())
  suspend fun payoutDestinations(page: Int = 1): FinanceResult<PayoutDestinationHistory> =
    FinanceResult.Failure(AppError.Unexpected())
  /**
   * The amount is a whole-MMK Long, and the note is optional, defaulting to null.
   */
  suspend fun createWithdrawalDraft(
    amountMmk: Long,
    idempotencyKey: String,
    note: String? = null,
  ): FinanceResult<WithdrawalDraft>
  suspend fun confirmWithdrawal(withdrawalId: String, idempotencyKey: String): FinanceResult<WithdrawalConfirmation>
  suspend fun statements(page: Int = 1, pageSize: Int = 25): FinanceResult<FinancePage<StatementItem>>
  /**
   * The grant returned here is later passed by its id to consumeStatementGrant to get a
   * StatementLaunch.
   */
  suspend fun createStatementDownloadGrant(statementId: String, idempotencyKey: String): FinanceResult<StatementGrant>
  suspend fun consumeStatementGrant(grantId: String, idempotencyKey: String): FinanceResult<StatementLaunch>
  /**
   * Defaults to six reports per page, fewer than the 25 used for ledger and statement pages.
   */
  suspend fun reports(page: Int = 1, pageSize: Int = 6): FinanceResult<MonthlyReportsOverview>
  suspend fun reportDetail(publicId: String): FinanceResult<MonthlyReportDetail>
  /**
   * Report grants are requested by report type, not by a report id, and then redeemed through
   * consumeReportGrant.
   */
  suspend fun createReportDownloadGrant(reportType: FinanceReportType, idempotencyKey: String): FinanceResult<ReportDownloadGrant>
  suspend fun consumeReportGrant(grantId: String, idempotencyKey: String): FinanceResult<ReportDownloadLaunch>
  suspend fun banks(): FinanceResult<BankAccountsPage>
  suspend fun bankDetail(publicId: String): FinanceResult<BankAccountDetail> =
    FinanceResult.Failure(AppError.Unexpected())
  suspend fun bankOptions(): FinanceResult<List<BankProviderOption>> =
    FinanceResult.Failure(AppError.Unexpected())
  suspend fun createBankChangeRequest(
    input: BankAddInput,
    idempotencyKey: String,
  ): FinanceResult<BankChangeRequestItem> = FinanceResult.Failure(AppError.Unexpected())
  suspend fun bankRequestDetail(publicId: String): FinanceResult<BankChangeRequestItem> =
    FinanceResult.Failure(AppError.Unexpected())
  /**
   * Takes the request's public id and an idempotency key, and returns the request item on success.
   */
  suspend fun cancelBankChangeRequest(
    publicId: String,
    idempotencyKey: String,
  ): FinanceResult<BankChangeRequestItem> = FinanceResult.Failure(AppError.Unexpected())
  suspend fun archiveBank(publicId: String, idempotencyKey: String): FinanceResult<BankAccountDetail> =
    FinanceResult.Failure(AppError.Unexpected())
  suspend fun setPrimaryBank(publicId: String, idempotencyKey: String): FinanceResult<BankAccountDetail> =
    FinanceResult.Failure(AppError.Unexpected())
  /**
   * Unlike the other bank calls that change something, this one takes no idempotency key.
   */
  suspend fun revealBank(publicId: String): FinanceResult<BankAccountReveal> =
    FinanceResult.Failure(AppError.Unexpected())
}
