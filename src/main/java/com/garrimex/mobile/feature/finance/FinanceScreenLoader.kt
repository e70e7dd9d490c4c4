package com.garrimex.mobile.feature.finance

import com.garrimex.mobile.core.network.AppError

/**
 * Loads what one finance screen shows into state. Earnings, Analytics and Withdrawal go through
 * loadReferenceFinanceState; Earnings also loads the statements it lists as payout history, the
 * six-month or whole payout history, and the detail of the payout it names (cleared when it names none), and
 * Analytics the monthly reports and the detail of the newest one for its platform ranking. The
 * other screens load their own list (ledger with the applied filters, statements, bank accounts,
 * monthly reports, or the selected report's detail) through the reducer, so a failure keeps what
 * is already loaded and only sets the error.
 */
internal suspend fun loadFinanceScreenState(
    screen: FinanceScreen,
    repository: FinanceRepository,
    state: FinanceUiState,
    page: Int,
    refresh: Boolean,
    reportPublicId: String? = state.selectedReportId,
    payoutPublicId: String? = null,
    fullPayoutHistory: Boolean = false,
): FinanceUiState {
    var working = state
    fun <T> reduceResult(result: FinanceResult<T>, failure: String, loaded: (T) -> FinanceAction) {
        working = FinanceReducer.reduce(
            working,
            when (result) {
                is FinanceResult.Success -> loaded(result.value)
                is FinanceResult.Failure -> FinanceAction.Failed(failure)
            },
        )
    }
    when (screen) {
        FinanceScreen.Earnings, FinanceScreen.Analytics, FinanceScreen.Withdrawal -> {
            working = loadReferenceFinanceState(
                screen, repository, working, page, refresh,
                sixMonthReport = screen == FinanceScreen.Earnings && !fullPayoutHistory,
            )
            if (screen == FinanceScreen.Earnings) {
                (repository.statements(1, forceRefresh = refresh) as? FinanceResult.Success)?.let {
                    working = working.copy(statements = it.value)
                }
                working = when (val detail = payoutPublicId?.let { repository.payoutDetail(it, forceRefresh = refresh) }) {
                    null -> working.copy(payoutDetail = null, payoutDetailError = null)
                    is FinanceResult.Success -> working.copy(payoutDetail = detail.value, payoutDetailError = null)
                    is FinanceResult.Failure -> working.copy(payoutDetail = null, payoutDetailError = "Payout detail unavailable. Retry to refresh.")
                }
            }
            if (screen == FinanceScreen.Analytics) {
                (repository.reports(forceRefresh = refresh) as? FinanceResult.Success)?.let { reports ->
                    working = working.copy(monthlyReports = reports.value.reportPage(), topMuziclinks = reports.value.topMuziclinks)
                    reports.value.items.firstOrNull()?.let { newest ->
                        (repository.reportDetail(newest.id, forceRefresh = refresh) as? FinanceResult.Success)?.let {
                            working = working.copy(reportDetail = it.value)
                        }
                    }
                }
            }
        }
        FinanceScreen.Royalties, FinanceScreen.RoyaltyLedger -> {
            if (screen == FinanceScreen.RoyaltyLedger && working.earnings == null) {
                (repository.earnings(forceRefresh = refresh) as? FinanceResult.Success)?.let {
                    working = working.copy(earnings = it.value)
                }
            }
            reduceResult(
                repository.royaltyLedger(working.ledgerFilters.applied, page, forceRefresh = refresh),
                "Royalty ledger unavailable. Retry to refresh.",
            ) { FinanceAction.RoyaltyLedgerLoaded(it) }
        }
        FinanceScreen.Statements -> reduceResult(
            repository.statements(page, forceRefresh = refresh),
            "Statements unavailable. Retry to refresh.",
        ) { FinanceAction.StatementsLoaded(it) }
        FinanceScreen.BankAccounts -> reduceResult(
            repository.banks(forceRefresh = refresh),
            "Bank accounts unavailable. Retry to refresh.",
        ) { FinanceAction.BanksLoaded(it) }
        FinanceScreen.ReportsOverview, FinanceScreen.UsageReport -> reduceResult(
            repository.reports(page, forceRefresh = refresh),
            "Reports unavailable. Retry to refresh.",
        ) { FinanceAction.MonthlyReportsLoaded(it) }
        FinanceScreen.ReportDetail -> {
            val id = reportPublicId
            if (id == null) {
                working = FinanceReducer.reduce(working, FinanceAction.Failed("Report detail is not available yet."))
            } else {
                working = working.copy(selectedReportId = id)
                // An id that is not a monthly report id fails like a missing report.
                val result = try {
                    repository.reportDetail(id, forceRefresh = refresh)
                } catch (_: IllegalArgumentException) {
                    FinanceResult.Failure(AppError.Unexpected())
                }
                reduceResult(
                    result,
                    "Report detail unavailable. Retry to refresh.",
                ) { FinanceAction.ReportDetailLoaded(it) }
            }
        }
    }
    return working
}
