package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard

// Picks the screen to draw for the current state and wires up its callbacks.
@Composable
fun FinanceScreenContent(
    screen: FinanceScreen,
    state: FinanceUiState,
    workspaceName: String = "GARRIMEX",
    onNotifications: (() -> Unit)? = null,
    onProfile: (() -> Unit)? = null,
    onScreenSelected: (FinanceScreen) -> Unit = {},
    onReportSelected: (String) -> Unit = {},
    onPayoutSelected: (String) -> Unit = {},
    onAllPayouts: () -> Unit = {},
    platformRankings: @Composable () -> Unit = {},
    trackRankings: @Composable () -> Unit = {},
    onMuziclinkSelected: (String) -> Unit = {},
    onReportTabSelected: (ReportRankingTab) -> Unit = {},
    onBack: () -> Unit = {},
    onPlatformRates: () -> Unit = {},
    onPageChanged: (Int) -> Unit = {},
    onHistoryAction: (FinanceAction) -> Unit = {},
    onRetry: () -> Unit = {},
    // Royalty Ledger filter + export callbacks. All default to no-ops.
    onLedgerFiltersEdited: (RoyaltyLedgerFilters) -> Unit = {},
    onLedgerFiltersApplied: () -> Unit = {},
    onLedgerFiltersReset: () -> Unit = {},
    statementStatus: StatementDownloadStatus = StatementDownloadStatus.Idle,
    reportDownloadStatus: ReportDownloadStatus = ReportDownloadStatus.Idle,
    onStatementOpen: (String) -> Unit = {},
    onStatementRetry: (() -> Unit)? = null,
    onReportDownloadRetry: (() -> Unit)? = null,
    onExportLedger: () -> Unit = {},
    onExportUsage: () -> Unit = {},
    onAddBankAccount: () -> Unit = {},
    onCreateBankRequest: suspend (BankAddInput, String) -> FinanceResult<BankChangeRequestItem> = { _, _ ->
        FinanceResult.Failure(AppError.Unexpected())
    },
    onCancelBankRequest: suspend (String, String) -> FinanceResult<BankChangeRequestItem> = { _, _ ->
        FinanceResult.Failure(AppError.Unexpected())
    },
    onWithdrawalAmountChanged: (Long) -> Unit = {},
    onWithdrawalTextChanged: (String) -> Unit = { value -> value.toLongOrNull()?.let(onWithdrawalAmountChanged) },
    onWithdrawalNoteChanged: (String) -> Unit = {},
    withdrawalSubmitting: Boolean = false,
    onReviewWithdrawal: () -> Unit = {},
    onDiscardWithdrawalReview: () -> Unit = {},
    actionMessage: String? = null,
    showPageTitle: Boolean = true,
) {
    // These five screens are drawn by NativeFinanceScreen and return early, so the column below
    // only lays out the remaining screens, and their branches in the later screen switch are not
    // reached from here.
    if (screen in setOf(
            FinanceScreen.Earnings,
            FinanceScreen.Analytics,
            FinanceScreen.ReportDetail,
            FinanceScreen.Withdrawal,
            FinanceScreen.ReportsOverview,
        )) {
        // Adding a bank from the native screens navigates to the bank accounts screen instead of
        // calling onAddBankAccount directly.
        NativeFinanceScreen(
            screen = screen,
            state = state,
            onScreenSelected = onScreenSelected,
            onReportSelected = onReportSelected,
            onPayoutSelected = onPayoutSelected,
            onAllPayouts = onAllPayouts,
            onPlatformRates = onPlatformRates,
            platformRankings = platformRankings,
            trackRankings = trackRankings,
            onMuziclinkSelected = onMuziclinkSelected,
            onReportTabSelected = onReportTabSelected,
            onBack = onBack,
            onRetry = onRetry,
            onPageChanged = onPageChanged,
            onHistoryAction = onHistoryAction,
            onAddBank = { onScreenSelected(FinanceScreen.BankAccounts) },
            onWithdrawalAmountChanged = onWithdrawalAmountChanged,
            onWithdrawalTextChanged = onWithdrawalTextChanged,
            onWithdrawalNoteChanged = onWithdrawalNoteChanged,
            withdrawalSubmitting = withdrawalSubmitting,
            onReviewWithdrawal = onReviewWithdrawal,
            onDiscardWithdrawalReview = onDiscardWithdrawalReview,
            actionMessage = actionMessage,
            showPageTitle = showPageTitle,
            workspaceName = workspaceName,
            onNotifications = onNotifications,
            onProfile = onProfile,
        )
        // Without this return the legacy column would also draw below the native screen.
        return
    }
    Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)) {
        // The action message is shown before the body check, so it stays visible while loading or
        // on error.
        if (actionMessage != null) {
            StudioCard {
                Text(actionMessage)
            }
        }
        // Derived once from both state and screen, then reused by the shared handling and by
        // Earnings, which handles its own states.
        val body = skeletonAwareBody(state, screen)

        // Earnings handles the body state itself, so it skips the shared loading and error handling.
        if (screen != FinanceScreen.Earnings) when (body) {
            // With a skeleton cache the loading state falls through and the screen draws from
            // cached data. Without one, the skeleton replaces the whole body and the screen switch
            // below is skipped.
            FinanceBody.Loading -> if (hasSkeletonCacheFor(state, screen)) Unit else {
                LegacyFinanceSkeleton(screen, state)
                return@Column
            }
            is FinanceBody.Error -> {
                StudioCard {
                    Text(body.message, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = onRetry) { Text("Try again") }
                }
                return@Column
            }
            is FinanceBody.ContentWithError -> StudioCard {
                Text(body.message, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = onRetry) { Text("Try again") }
            }
            FinanceBody.Empty, FinanceBody.Content -> Unit
        }

        when (screen) {
            FinanceScreen.Earnings -> EarningsFinanceScreen(
                state,
                workspaceName,
                body,
                onRetry,
                onScreenSelected,
                onPlatformRates,
            )
            // Both screens share one composable, and the screen value is passed so it can tell
            // them apart.
            FinanceScreen.Royalties, FinanceScreen.RoyaltyLedger -> RoyaltyLedgerFinanceScreen(
                screen, state, onPageChanged,
                onLedgerFiltersEdited, onLedgerFiltersApplied, onLedgerFiltersReset,
                reportDownloadStatus, onReportDownloadRetry, onExportLedger,
            )
            FinanceScreen.Statements -> StatementsFinanceScreen(
                state, onPageChanged, statementStatus, onStatementOpen, onStatementRetry,
            )
            FinanceScreen.UsageReport -> UsageReportFinanceScreen(
                state,
                onPageChanged,
                reportDownloadStatus,
                onReportDownloadRetry,
                onExportUsage,
            )
            FinanceScreen.BankAccounts -> BankAccountsFinanceScreen(
                state, onAddBankAccount, onCreateBankRequest, onCancelBankRequest,
            )
            FinanceScreen.Withdrawal -> WithdrawalFinanceScreen(state, onWithdrawalAmountChanged, onReviewWithdrawal)
            FinanceScreen.ReportsOverview -> ReportsHubFinanceScreen(state, onPageChanged)
            FinanceScreen.Analytics -> Unit
            FinanceScreen.ReportDetail -> Unit
        }
    }
}
