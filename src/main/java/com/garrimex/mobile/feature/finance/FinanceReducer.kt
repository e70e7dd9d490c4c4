/*
 * Holds the finance feature's pure state logic: it validates withdrawals, carries the user's
 * withdrawal form across a rebuilt state, picks which body to render, labels screens and applies
 * each FinanceAction through FinanceReducer. Every function returns a new FinanceUiState or a
 * derived value and never mutates its input. selectFullBalanceWithdrawal routes its change back
 * through FinanceReducer.reduce so the same draft rules apply. hasDataFor decides between initial
 * loading and refreshing, while hasVisibleContentFor decides what financeBody shows. A withdrawal
 * draft survives only while the amount and note it was made for are unchanged.
 */
package com.garrimex.mobile.feature.finance

import kotlin.time.Clock
import kotlin.time.Instant

/**
 * Measured with String.length, so it counts UTF-16 code units and a character outside the Basic
 * Multilingual Plane counts as two.
 */
const val WITHDRAWAL_NOTE_MAX_LENGTH = 2_000

/**
 * An empty note passes, and a note of exactly 2,000 units passes; 2,001 fails before any character
 * is checked.
 */
fun FinanceUiState.validWithdrawalNote(): Boolean {
    if (withdrawalNote.length > WITHDRAWAL_NOTE_MAX_LENGTH) return false
    // Control characters are rejected, except tab, line feed and carriage return.
    return withdrawalNote.none { character ->
        character.code in 0..8 ||
            character.code in 11..12 ||
            character.code in 14..31 ||
            character.code == 127
    }
}

/**
 * The receiver is a freshly built state and current is the live one. All form fields, revisions
 * and pages are taken from current, and the banks, payouts and pending flags come from the
 * receiver.
 */
fun FinanceUiState.withWithdrawalFormFrom(current: FinanceUiState): FinanceUiState =
    copy(
        withdrawalDraft = current.withdrawalDraft
            ?.takeIf {
                // The draft is kept only if it still matches the amount and note being carried
                // over, so a draft for 45000 is dropped when current holds 50000.
                it.amountMmk == current.withdrawalAmountMmk &&
                    it.note == current.withdrawalNote
            }
            ?.takeIf {
                // For a WithdrawalDraft, the bank is compared with the receiver's primary account,
                // so a primary change in the new bank list drops the draft.
                it !is WithdrawalDraft ||
                    banks.firstOrNull { account -> account.primary }?.id ==
                    it.selectedBank.id
            },
        withdrawalAmountMmk = current.withdrawalAmountMmk,
        withdrawalAmountText = current.withdrawalAmountText,
        withdrawalInputRevision = current.withdrawalInputRevision,
        withdrawalNote = current.withdrawalNote,
        withdrawalNoteRevision = current.withdrawalNoteRevision,
        withdrawalConfirmation = current.withdrawalConfirmation,
        // Confirmations are dropped once no payouts are pending or their payout is already listed.
        confirmedWithdrawals = (confirmedWithdrawals + current.confirmedWithdrawals)
            .distinctBy { it.id }
            .filterNot { confirmation ->
                (
                    financePayouts?.meta?.pendingCount == 0 &&
                        !pendingCountRequiresRefresh &&
                        financePayoutsError == null
                    ) ||
                    payoutReadId(confirmation.settlementId) in
                    financePayouts?.items.orEmpty().map(FinancePayout::id)
            },
        destinationHistoryPage = current.destinationHistoryPage,
        withdrawalHistoryPage = current.withdrawalHistoryPage,
        pendingPayoutPage = current.pendingPayoutPage,
    )

/**
 * The screen defaults to the selected one, but callers may ask about another screen.
 */
fun financeBody(
    state: FinanceUiState,
    screen: FinanceScreen = state.selected,
): FinanceBody =
    when {
        // Content is tested first so a failed refresh keeps the loaded data and only adds the
        // error, e.g. Earnings loaded plus an error gives ContentWithError.
        state.hasVisibleContentFor(screen) && state.error != null ->
            FinanceBody.ContentWithError(state.error)
        state.hasVisibleContentFor(screen) -> FinanceBody.Content
        // Reached only without visible content, so a loading screen with nothing to show gives
        // Loading even if an error is also set.
        state.loadPhase == FinanceLoadPhase.InitialLoading || state.loading ->
            FinanceBody.Loading
        state.error != null -> FinanceBody.Error(state.error)
        // A completed load with nothing visible is Empty, and any other phase without an error,
        // such as Refreshing after loading was cleared, falls back to Loading.
        state.loadPhase == FinanceLoadPhase.Loaded -> FinanceBody.Empty
        else -> FinanceBody.Loading
    }

/**
 * A primary account qualifies if it has no holdUntil or the hold has passed. An unparseable
 * holdUntil gives false and counts as still held. With no earnings the balance is 0 against a
 * 30_000 fallback minimum, so the result is false. A null canWithdraw does not block.
 */
fun FinanceUiState.canStartWithdrawal(): Boolean =
    banks.any { account ->
        account.primary &&
            account.holdUntil
                ?.let { holdUntil ->
                    runCatching { Instant.parse(holdUntil) <= Clock.System.now() }
                        .getOrDefault(false)
                } != false
    } &&
        (earnings?.availableBalanceMmk ?: 0) >= (earnings?.minimumWithdrawalMmk ?: 30_000) &&
        earnings?.canWithdraw != false

/**
 * Both bounds are inclusive: with minimum 30000 and balance 45000, amounts 30000 through 45000
 * pass and 29999 or 45001 fail.
 */
fun FinanceUiState.validWithdrawalAmount(): Boolean =
    canStartWithdrawal() &&
        withdrawalAmountMmk >= (earnings?.minimumWithdrawalMmk ?: 30_000) &&
        withdrawalAmountMmk <= (earnings?.availableBalanceMmk ?: 0)

/**
 * An existing draft is left alone so the full-balance shortcut cannot discard it.
 */
fun FinanceUiState.selectFullBalanceWithdrawal(): FinanceUiState =
    if (withdrawalDraft == null && canStartWithdrawal()) {
        // requireNotNull cannot throw here, because canStartWithdrawal is false whenever earnings
        // is null.
        FinanceReducer.reduce(
            this,
            FinanceAction.WithdrawalAmountChanged(requireNotNull(earnings).availableBalanceMmk),
        )
    } else {
        this
    }

/**
 * Order here is display order for the full tab row, and ReportDetail is left out.
 */
val ApprovedEarnFamilyScreens: List<FinanceScreen> =
    listOf(
        FinanceScreen.Earnings,
        FinanceScreen.Royalties,
        FinanceScreen.Statements,
        FinanceScreen.BankAccounts,
        FinanceScreen.Withdrawal,
        FinanceScreen.ReportsOverview,
        FinanceScreen.Analytics,
        FinanceScreen.UsageReport,
        FinanceScreen.RoyaltyLedger,
    )

/**
 * The compact row keeps only the first three screens of the full list, in the same order.
 */
val ApprovedCompactEarnFamilyScreens: List<FinanceScreen> =
    listOf(
        FinanceScreen.Earnings,
        FinanceScreen.Royalties,
        FinanceScreen.Statements,
    )

/**
 * The when is exhaustive over FinanceScreen, so adding a screen will not compile until it has a
 * label.
 */
fun FinanceScreen.approvedLabel(): String =
    when (this) {
        FinanceScreen.Earnings -> "Earnings"
        FinanceScreen.Royalties -> "Royalties"
        FinanceScreen.Statements -> "Statements"
        FinanceScreen.BankAccounts -> "Bank accounts"
        FinanceScreen.Withdrawal -> "Withdrawal"
        FinanceScreen.ReportsOverview -> "Reports"
        FinanceScreen.Analytics -> "Analytics"
        FinanceScreen.ReportDetail -> "Report detail"
        FinanceScreen.UsageReport -> "Usage"
        FinanceScreen.RoyaltyLedger -> "Ledger"
    }

/**
 * Labels follow list order, giving nine labels beginning with "Earnings" and ending with "Ledger".
 */
fun FinanceScreen.Companion.approvedEarnFamilyLabels(): List<String> =
    ApprovedEarnFamilyScreens.map(FinanceScreen::approvedLabel)

fun FinanceScreen.Companion.approvedCompactEarnFamilyLabels(): List<String> =
    ApprovedCompactEarnFamilyScreens.map(FinanceScreen::approvedLabel)

/**
 * True once data has loaded at all, even if empty, and LoadStarted uses it to choose Refreshing
 * over InitialLoading. For ReportDetail, no selected id and no detail compare null to null, so the
 * result is true.
 */
internal fun FinanceUiState.hasDataFor(screen: FinanceScreen): Boolean = when (screen) {
    FinanceScreen.Earnings -> earnings != null
    FinanceScreen.Royalties -> royaltyLedger != null
    FinanceScreen.Statements -> statements != null
    FinanceScreen.BankAccounts -> bankAccountsPage != null || banks.isNotEmpty()
    FinanceScreen.Withdrawal -> banks.isNotEmpty() || withdrawals != null
    FinanceScreen.ReportsOverview -> monthlyReports != null
    FinanceScreen.Analytics -> earnings != null || earningsMuziclinks != null
    FinanceScreen.ReportDetail -> reportDetail?.id == selectedReportId
    FinanceScreen.UsageReport -> monthlyReports != null
    FinanceScreen.RoyaltyLedger -> royaltyLedger != null
}

/**
 * Stricter than hasDataFor: list screens need at least one item, so an empty statements page
 * counts as no content and financeBody can show Empty.
 */
private fun FinanceUiState.hasVisibleContentFor(screen: FinanceScreen): Boolean = when (screen) {
    FinanceScreen.Earnings -> earnings != null
    FinanceScreen.Royalties -> royaltyLedger?.items?.isNotEmpty() == true
    FinanceScreen.Statements -> statements?.items?.isNotEmpty() == true
    FinanceScreen.BankAccounts -> bankAccountsPage != null || banks.isNotEmpty()
    FinanceScreen.Withdrawal ->
        banks.isNotEmpty() || withdrawals?.items?.isNotEmpty() == true
    FinanceScreen.ReportsOverview -> monthlyReports?.items?.isNotEmpty() == true
    FinanceScreen.Analytics -> earnings != null || earningsMuziclinks != null
    FinanceScreen.ReportDetail -> reportDetail?.id == selectedReportId
    FinanceScreen.UsageReport -> monthlyReports?.items?.isNotEmpty() == true
    FinanceScreen.RoyaltyLedger -> royaltyLedger?.items?.isNotEmpty() == true
}

/**
 * Applies one FinanceAction to the state. Loads mark the phase Loaded and clear the shared error;
 * Failed keeps whatever is loaded and only records the error, so content stays on screen beside it.
 * A withdrawal draft is dropped as soon as the amount or note it was made for changes.
 */
internal object FinanceReducer {
    /**
     * Failed keeps loaded data and sets only the phase and message, while the *Loaded actions go
     * through loaded() to clear the shared error.
     */
    fun reduce(state: FinanceUiState, action: FinanceAction): FinanceUiState = when (action) {
        // requestVersion goes up on every start, including Retry.
        FinanceAction.LoadStarted -> state.copy(
            loading = true,
            loadPhase = if (state.hasDataFor(state.selected)) FinanceLoadPhase.Refreshing else FinanceLoadPhase.InitialLoading,
            error = null,
            requestVersion = state.requestVersion + 1,
        )
        is FinanceAction.Select -> state.copy(selected = action.screen, error = null)
        is FinanceAction.Failed -> state.copy(loading = false, loadPhase = FinanceLoadPhase.Failed, error = action.message)
        is FinanceAction.EarningsLoaded -> state.copy(earnings = action.value).loaded()
        is FinanceAction.RoyaltyLedgerLoaded -> state.copy(royaltyLedger = action.value).loaded()
        is FinanceAction.LedgerFiltersEdited -> state.copy(ledgerFilters = state.ledgerFilters.edit(action.value))
        // Filter edits, applies, resets and page changes are delegated to ledgerFilters and leave
        // loading state untouched.
        FinanceAction.LedgerFiltersApplied -> state.copy(ledgerFilters = state.ledgerFilters.apply())
        FinanceAction.LedgerFiltersReset -> state.copy(ledgerFilters = state.ledgerFilters.reset())
        is FinanceAction.LedgerPageSelected -> state.copy(ledgerFilters = state.ledgerFilters.nextPage(action.page))
        is FinanceAction.PendingPayoutPageSelected -> state.copy(pendingPayoutPage = action.page.coerceAtLeast(1))
        is FinanceAction.DestinationPageSelected -> state.copy(destinationHistoryPage = action.page.coerceAtLeast(1))
        is FinanceAction.BanksLoaded -> state.copy(banks = action.value.items, bankAccountsPage = action.value).loaded()
        is FinanceAction.BankRequestCreated -> state.copy(
            bankAccountsPage = state.bankAccountsPage?.withCreatedRequest(action.value),
        )
        is FinanceAction.BankRequestCanceled -> state.copy(
            bankAccountsPage = state.bankAccountsPage?.withCanceledRequest(action.value),
        )
        is FinanceAction.WithdrawalsLoaded -> state.copy(withdrawals = action.value, withdrawalsError = null)
        is FinanceAction.WithdrawalTextChanged -> {
            // Only the digits count, so "45,000" is 45000; text without digits is 0.
            val amount = action.value.filter(Char::isDigit).toLongOrNull() ?: 0L
            // The raw text is kept as typed while the parsed amount drives validation. The draft
            // stays only if its amount equals the new parse.
            state.copy(
                withdrawalAmountText = action.value,
                withdrawalAmountMmk = amount,
                withdrawalInputRevision = state.withdrawalInputRevision + 1,
                withdrawalDraft = state.withdrawalDraft?.takeIf { it.amountMmk == amount },
            )
        }
        is FinanceAction.WithdrawalAmountChanged -> state.copy(
            withdrawalAmountMmk = action.value,
            withdrawalAmountText = action.value.toString(),
            withdrawalInputRevision = state.withdrawalInputRevision + 1,
            withdrawalDraft = state.withdrawalDraft?.takeIf { it.amountMmk == action.value },
        )
        is FinanceAction.WithdrawalNoteChanged -> state.copy(
            withdrawalNote = action.value,
            withdrawalNoteRevision = state.withdrawalNoteRevision + 1,
            withdrawalDraft = state.withdrawalDraft?.takeIf { it.note == action.value },
        )
        is FinanceAction.WithdrawalDrafted -> state.copy(withdrawalDraft = action.value, error = null)
        is FinanceAction.WithdrawalDraftCreated -> state.copy(withdrawalDraft = action.value, error = null)
        // The confirmed request shows as pending until the payout list is reloaded, so the
        // server's pending count is stale until then.
        is FinanceAction.WithdrawalConfirmed -> state.copy(
            withdrawalConfirmation = action.value,
            confirmedWithdrawals = (state.confirmedWithdrawals + action.value).distinctBy { it.id },
            pendingCountRequiresRefresh = true,
            withdrawalDraft = null,
            withdrawalAmountMmk = 0L,
            withdrawalAmountText = "",
            withdrawalInputRevision = state.withdrawalInputRevision + 1,
            withdrawalNote = "",
            withdrawalNoteRevision = state.withdrawalNoteRevision + 1,
            error = null,
        )
        // Only the draft is cleared, and the amount and note the user entered stay in the form.
        FinanceAction.WithdrawalDraftDiscarded -> state.copy(withdrawalDraft = null)
        is FinanceAction.WithdrawalsFailed -> state.copy(withdrawalsError = action.message)
        is FinanceAction.WithdrawalHistoryPageSelected -> state.copy(withdrawalHistoryPage = action.page.coerceAtLeast(1))
        is FinanceAction.ReportsLoaded -> state.copy(reports = action.value).loaded()
        is FinanceAction.StatementsLoaded -> state.copy(statements = action.value).loaded()
        is FinanceAction.StatementGrantCreated -> state.copy(pendingStatementGrant = action.value)
        is FinanceAction.StatementGrantConsumed -> state.copy(pendingStatementGrant = null, oneShotLaunch = action.value)
        // Clears the one-shot launch so it is acted on once, after a consumed statement grant set
        // it.
        FinanceAction.LaunchHandled -> state.copy(oneShotLaunch = null)
        is FinanceAction.MonthlyReportsLoaded -> state.copy(
            monthlyReports = action.value.reportPage(),
            topMuziclinks = action.value.topMuziclinks,
        ).loaded()
        is FinanceAction.ReportTabSelected -> state.copy(reportTab = action.value)
        is FinanceAction.ReportSelected -> state.copy(selectedReportId = action.summary.id)
        is FinanceAction.ReportDetailLoaded -> state.copy(reportDetail = action.value).loaded()
        // Retry behaves exactly like LoadStarted, including the version bump and the phase choice.
        FinanceAction.Retry -> reduce(state, FinanceAction.LoadStarted)
    }

    /**
     * Shared by every full load so the phase and error reset the same way.
     */
    private fun FinanceUiState.loaded(): FinanceUiState =
        copy(loading = false, loadPhase = FinanceLoadPhase.Loaded, error = null)
}
