/*
 * Holds, as one immutable value, the state of the finance feature: paged payout, earnings, ledger,
 * statement, report and withdrawal data, several paired with their own error text, plus the
 * selected screen, page numbers, withdrawal input, loading phase and request version. A change is
 * made by copying with new field values, and the generated equals compares every field, so a state
 * with any field changed is unequal to the previous one.
 */
package com.garrimex.mobile.feature.finance

/**
 * Every field has a default, so FinanceUiState() is the start state: data fields null or empty, no
 * errors, Earnings selected, Songs tab, Idle phase, version 0, each history page at 1 and empty
 * withdrawal text.
 */
data class FinanceUiState(
    val financePayouts: FinancePage<FinancePayout>? = null,
    val financePayoutsError: String? = null,
    val recentPayouts: FinancePage<FinancePayout>? = null,
    val recentPayoutsError: String? = null,
    val payoutDetail: FinancePayout? = null,
    val payoutDetailError: String? = null,
    val payoutDestinations: PayoutDestinationHistory? = null,
    val payoutDestinationsError: String? = null,
    val earningsMuziclinks: EarningsMuziclinks? = null,
    val earningsMuziclinksError: String? = null,
    val earnings: EarningsSummary? = null,
    val royaltyLedger: FinancePage<RoyaltyLedgerItem>? = null,
    val statements: FinancePage<StatementItem>? = null,
    val banks: List<BankAccountItem> = emptyList(),
    val bankAccountsPage: BankAccountsPage? = null,
    val reports: FinancePage<ReportItem>? = null,
    val monthlyReports: FinancePage<MonthlyReportSummary>? = null,
    val topMuziclinks: List<TopMuziclink> = emptyList(),
    val withdrawals: FinancePage<WithdrawalHistoryItem>? = null,
    val withdrawalsError: String? = null,
    val payouts: FinancePage<PayoutHistoryItem>? = null,
    val payoutsError: String? = null,
    val selectedReportId: String? = null,
    val reportDetail: MonthlyReportDetail? = null,
    val reportTab: ReportRankingTab = ReportRankingTab.Songs,
    val withdrawalDraft: WithdrawalDraftLike? = null,
    val withdrawalAmountMmk: Long = 0L,
    val withdrawalAmountText: String = "",
    val withdrawalInputRevision: Long = 0L,
    val withdrawalNote: String = "",
    val withdrawalNoteRevision: Long = 0L,
    val withdrawalConfirmation: WithdrawalConfirmation? = null,
    val confirmedWithdrawals: List<WithdrawalConfirmation> = emptyList(),
    val pendingCountRequiresRefresh: Boolean = false,
    val destinationHistoryPage: Int = 1,
    val withdrawalHistoryPage: Int = 1,
    val pendingPayoutPage: Int = 1,
    val pendingStatementGrant: StatementGrant? = null,
    val oneShotLaunch: StatementLaunch? = null,
    val selected: FinanceScreen = FinanceScreen.Earnings,
    val loading: Boolean = false,
    val loadPhase: FinanceLoadPhase = FinanceLoadPhase.Idle,
    val ledgerFilters: RoyaltyLedgerFilterState = RoyaltyLedgerFilterState(),
    val requestVersion: Int = 0,
    val error: String? = null,
)
