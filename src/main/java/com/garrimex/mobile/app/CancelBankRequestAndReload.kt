/*
 * Cancels a bank change request through the repository, then reloads the bank list, feeding each
 * outcome into the shared finance state through FinanceReducer.
 */
package com.garrimex.mobile.app

import androidx.compose.runtime.MutableState
import com.garrimex.mobile.feature.finance.BankChangeRequestItem
import com.garrimex.mobile.feature.finance.FinanceAction
import com.garrimex.mobile.feature.finance.FinanceReducer
import com.garrimex.mobile.feature.finance.FinanceRepository
import com.garrimex.mobile.feature.finance.FinanceResult
import com.garrimex.mobile.feature.finance.FinanceUiState

internal suspend fun cancelBankRequestAndReload(
    repository: FinanceRepository,
    financeState: MutableState<FinanceUiState>,
    accountId: String,
    requestId: String,
): FinanceResult<BankChangeRequestItem> {
    val cancelled = repository.cancelBankChangeRequest(accountId, requestId)
    // A cancel result that is not a success goes straight back to the caller, and the state is
    // left untouched, so no reload is attempted.
    if (cancelled !is FinanceResult.Success) return cancelled
    financeState.value =
        FinanceReducer.reduce(
            financeState.value,
            FinanceAction.BankRequestCanceled(cancelled.value),
        )

    // The reload runs only after the cancellation has been reduced into state. If the reload
    // fails, the state gets an error message, but the caller still receives the successful cancel
    // result.
    when (val refreshed = repository.banks(forceRefresh = true)) {
        is FinanceResult.Success ->
            financeState.value =
                FinanceReducer.reduce(
                    financeState.value,
                    FinanceAction.BanksLoaded(refreshed.value),
                )
        is FinanceResult.Failure ->
            financeState.value =
                FinanceReducer.reduce(
                    financeState.value,
                    FinanceAction.Failed("Request canceled. Pull to refresh bank accounts."),
                )
    }
    return cancelled
}
