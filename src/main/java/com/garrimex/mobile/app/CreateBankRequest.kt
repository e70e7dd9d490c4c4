/*
 * Submits a bank change request, folds the created request into the shared finance UI state
 * through the reducer, then force-reloads the bank list.
 */
package com.garrimex.mobile.app

import androidx.compose.runtime.MutableState

import com.garrimex.mobile.feature.finance.BankAddInput
import com.garrimex.mobile.feature.finance.BankChangeRequestItem
import com.garrimex.mobile.feature.finance.FinanceAction
import com.garrimex.mobile.feature.finance.FinanceReducer
import com.garrimex.mobile.feature.finance.FinanceRepository
import com.garrimex.mobile.feature.finance.FinanceResult
import com.garrimex.mobile.feature.finance.FinanceUiState

internal suspend fun createBankRequest(
    repository: FinanceRepository,
    financeState: MutableState<FinanceUiState>,
    input: BankAddInput,
    idempotencyKey: String,
): FinanceResult<BankChangeRequestItem> {
    // Any result other than Success is returned as is and leaves financeState untouched.
    return when (val result = repository.createBankChangeRequest(input, idempotencyKey)) {
        is FinanceResult.Success -> {
            // The created request is reduced into state before the reload, so it stays there even
            // if the reload fails. Each reduce reads the latest financeState.value.
            financeState.value = FinanceReducer.reduce(
                financeState.value,
                FinanceAction.BankRequestCreated(result.value),
            )
            // Reload the bank list so the new request shows up; a failed reload keeps the request result.
            when (val refreshed = repository.banks(forceRefresh = true)) {
                is FinanceResult.Success -> financeState.value = FinanceReducer.reduce(
                    financeState.value,
                    FinanceAction.BanksLoaded(refreshed.value),
                )
                is FinanceResult.Failure -> financeState.value = FinanceReducer.reduce(
                    financeState.value,
                    FinanceAction.Failed("Bank request sent. Pull to refresh to see its status."),
                )
            }
            // This is returned only after both state updates, so callers see state that already
            // holds the reloaded list or the failure message.
            result
        }
        else -> result
    }
}
