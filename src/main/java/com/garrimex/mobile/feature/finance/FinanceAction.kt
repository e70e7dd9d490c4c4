/*
 * Models the finance feature's actions as one sealed hierarchy. Every variant is either a
 * payload-free data object or a data class with exactly one property, such as a loaded page, an
 * edited value, a page number or an error message.
 */
package com.garrimex.mobile.feature.finance

/**
 * Because the interface is sealed, all direct subtypes must live in this module and package, so a
 * when over FinanceAction can be exhaustive without an else branch.
 */
sealed interface FinanceAction {
    data object LoadStarted : FinanceAction
    data class Select(val screen: FinanceScreen) : FinanceAction
    /**
     * A general failure with a message, kept apart from WithdrawalsFailed so the two can be
     * matched separately.
     */
    data class Failed(val message: String) : FinanceAction
    data class EarningsLoaded(val value: EarningsSummary) : FinanceAction
    data class RoyaltyLedgerLoaded(val value: FinancePage<RoyaltyLedgerItem>) : FinanceAction
    data class LedgerFiltersEdited(val value: RoyaltyLedgerFilters) : FinanceAction
    data object LedgerFiltersApplied : FinanceAction
    data object LedgerFiltersReset : FinanceAction
    /**
     * Page numbers here and in the other PageSelected variants are plain Ints with no range check
     * at construction.
     */
    data class LedgerPageSelected(val page: Int) : FinanceAction
    data class PendingPayoutPageSelected(val page: Int) : FinanceAction
    data class DestinationPageSelected(val page: Int) : FinanceAction
    data class BanksLoaded(val value: BankAccountsPage) : FinanceAction
    data class BankRequestCreated(val value: BankChangeRequestItem) : FinanceAction
    data class BankRequestCanceled(val value: BankChangeRequestItem) : FinanceAction
    data class WithdrawalsLoaded(val value: FinancePage<WithdrawalHistoryItem>) : FinanceAction
    /**
     * Withdrawal text and amount arrive as separate variants, and neither is validated when it is
     * built.
     */
    data class WithdrawalTextChanged(val value: String) : FinanceAction
    data class WithdrawalAmountChanged(val value: Long) : FinanceAction
    data class WithdrawalNoteChanged(val value: String) : FinanceAction
    /**
     * WithdrawalDrafted carries a WithdrawalDraftDto, while WithdrawalDraftCreated carries a
     * WithdrawalDraft, so the two stay distinct types.
     */
    data class WithdrawalDrafted(val value: WithdrawalDraftDto) : FinanceAction
    data class WithdrawalDraftCreated(val value: WithdrawalDraft) : FinanceAction
    data class WithdrawalConfirmed(val value: WithdrawalConfirmation) : FinanceAction
    data object WithdrawalDraftDiscarded : FinanceAction
    data class WithdrawalsFailed(val message: String) : FinanceAction
    data class WithdrawalHistoryPageSelected(val page: Int) : FinanceAction
    data class ReportsLoaded(val value: FinancePage<ReportItem>) : FinanceAction
    data class StatementsLoaded(val value: FinancePage<StatementItem>) : FinanceAction
    data class StatementGrantCreated(val value: StatementGrant) : FinanceAction
    data class StatementGrantConsumed(val value: StatementLaunch) : FinanceAction
    data object LaunchHandled : FinanceAction
    data class MonthlyReportsLoaded(val value: MonthlyReportsOverview) : FinanceAction
    data class ReportTabSelected(val value: ReportRankingTab) : FinanceAction
    data class ReportSelected(val summary: MonthlyReportSummary) : FinanceAction
    data class ReportDetailLoaded(val value: MonthlyReportDetail) : FinanceAction
    data object Retry : FinanceAction
}
