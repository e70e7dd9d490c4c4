/*
 * Builds the next finance UI state for one screen by starting its repository requests concurrently
 * and folding each result into a copy of the incoming state. Earnings are always requested, while
 * the other requests start only on the screens that use them. Results are awaited in a fixed
 * order, so later steps see fields written by earlier ones, notably the shared error field.
 * Failures become messages on per-section error fields, and the result always ends loading in the
 * Loaded phase.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

/**
 * sixMonthReport defaults to true only on the Earnings screen; it selects the six-month payout
 * window, otherwise the full history.
 */
internal suspend fun loadReferenceFinanceState(
    screen: FinanceScreen,
    repository: FinanceRepository,
    state: FinanceUiState,
    page: Int,
    refresh: Boolean,
    sixMonthReport: Boolean = screen == FinanceScreen.Earnings,
): FinanceUiState = coroutineScope {
    // Every request runs as a child of the coroutineScope, so the function returns only after all
    // have finished, and an exception thrown by any of them cancels the rest.
    val earningsRequest = async { repository.earnings(forceRefresh = refresh) }
    // Payout history is skipped on Analytics, which loads all-time link clicks instead;
    // bank, destination, paid payout and withdrawal data are only loaded for Withdrawal.
    val payoutsRequest = if (screen != FinanceScreen.Analytics)
        async {
            // On Withdrawal the payout list uses the state's pending-payout page and ignores the
            // page argument; for example, page 3 with pendingPayoutPage 1 requests page 1.
            repository.financePayouts(
                if (screen == FinanceScreen.Withdrawal) state.pendingPayoutPage else page,
                forceRefresh = refresh,
                window = if (sixMonthReport) PayoutWindow.SixMonths else PayoutWindow.AllHistory,
            )
        } else null
    val allTimeMuziclinksRequest = if (screen == FinanceScreen.Analytics)
        async { repository.earningsMuziclinks(forceRefresh = refresh) } else null
    val bankRequest = if (screen == FinanceScreen.Withdrawal) async { repository.banks(forceRefresh = refresh) } else null
    val destinationRequest = if (screen == FinanceScreen.Withdrawal)
        async { repository.payoutDestinations(forceRefresh = refresh, page = state.destinationHistoryPage) } else null
    val paidPayoutRequest = if (screen == FinanceScreen.Withdrawal)
        // Paid history always loads its first page, whatever page the state holds.
        async { repository.financePayouts(1, forceRefresh = refresh, window = PayoutWindow.PaidHistory) } else null
    val withdrawalRequest = if (screen == FinanceScreen.Withdrawal)
        async { repository.withdrawals(page = state.withdrawalHistoryPage, forceRefresh = refresh) } else null

    var working = state
    // On success, error is cleared so a message from an earlier load disappears; on failure it is
    // overwritten.
    when (val result = earningsRequest.await()) {
        is FinanceResult.Success -> working = working.copy(
            earnings = result.value,
            error = null,
        )
        is FinanceResult.Failure -> working = working.copy(
            error = "Revenue unavailable. Retry to load the latest balance.",
        )
    }

    payoutsRequest?.let { request ->
        when (val result = request.await()) {
            is FinanceResult.Success -> working = working.withFinancePayouts(result.value)
            is FinanceResult.Failure -> working = working.copy(payoutsError = "Payout history unavailable. Retry to refresh.")
        }
    }
    allTimeMuziclinksRequest?.let { request ->
        when (val result = request.await()) {
            is FinanceResult.Success -> working = working.copy(earningsMuziclinks = result.value, earningsMuziclinksError = null)
            is FinanceResult.Failure -> working = working.copy(earningsMuziclinksError = "All-time clicks unavailable. Retry to refresh.")
        }
    }
    // The reducer output has its error reset to the value held before this step, so an earnings
    // message survives; on failure the bank message is set only when no earlier error exists.
    bankRequest?.let { request ->
        when (val result = request.await()) {
            is FinanceResult.Success -> working = FinanceReducer.reduce(working, FinanceAction.BanksLoaded(result.value))
                .copy(error = working.error)
            is FinanceResult.Failure -> working = working.copy(error = working.error ?: "Payout destination unavailable. Retry to refresh.")
        }
    }
    destinationRequest?.let { request ->
        when (val result = request.await()) {
            is FinanceResult.Success -> working = working.copy(payoutDestinations = result.value, payoutDestinationsError = null)
            is FinanceResult.Failure -> working = working.copy(payoutDestinationsError = "Destination history unavailable. Retry to refresh.")
        }
    }
    withdrawalRequest?.let { request ->
        when (val result = request.await()) {
            is FinanceResult.Success -> working = working.copy(withdrawals = result.value, withdrawalsError = null)
            is FinanceResult.Failure -> working = working.copy(withdrawalsError = "Withdrawal history unavailable. Retry to refresh.")
        }
    }
    paidPayoutRequest?.let { request ->
        when (val result = request.await()) {
            is FinanceResult.Success -> working = working.copy(recentPayouts = result.value, recentPayoutsError = null)
            is FinanceResult.Failure -> working = working.copy(recentPayoutsError = "Recent paid payouts unavailable. Retry to refresh.")
        }
    }

    // Loading is cleared even when every request failed.
    working.copy(
        loading = false,
        loadPhase = FinanceLoadPhase.Loaded,
    )
}
