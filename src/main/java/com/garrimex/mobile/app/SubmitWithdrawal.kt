/*
 * Runs one step of a two-step withdrawal. With no draft in state, it creates a draft from the
 * entered amount and note; with a draft present, it confirms that draft. Each result is reduced
 * into the shared finance state only while the repository still treats accountEpoch as current.
 * The submitting flag is cleared in finally whatever happens.
 */
package com.garrimex.mobile.app

import androidx.compose.runtime.MutableState
import com.garrimex.mobile.feature.finance.FinanceAction
import com.garrimex.mobile.feature.finance.FinanceReducer
import com.garrimex.mobile.feature.finance.FinanceRepository
import com.garrimex.mobile.feature.finance.FinanceResult
import com.garrimex.mobile.feature.finance.FinanceUiState
import com.garrimex.mobile.feature.finance.WithdrawalDraft

internal suspend fun submitWithdrawal(
    repository: FinanceRepository,
    accountEpoch: Long,
    financeState: MutableState<FinanceUiState>,
    requestedPage: MutableState<Int>,
    withdrawalSubmitting: MutableState<Boolean>,
) {
    try {
        // The safe cast yields null both when there is no draft and when the stored value is not a
        // WithdrawalDraft; either way the create branch runs.
        val existing = financeState.value.withdrawalDraft as? WithdrawalDraft
        if (existing == null) {
            val amountMinor = financeState.value.withdrawalAmountMmk
            // An empty note is sent as null rather than as an empty string.
            val reason = financeState.value.withdrawalNote.takeIf { it.isNotEmpty() }
            // The create key comes from draftKey given the amount and note, while confirmation
            // uses its own key from confirmKey for the draft id.
            val idempotencyKey = repository.draftKey(financeState.value.withdrawalAmountMmk, reason)
            when (val result =
                repository.createWithdrawalDraft(
                    amountMmk = amountMinor,
                    idempotencyKey = idempotencyKey,
                    note = reason,
                )) {
                is FinanceResult.Success ->
                    if (repository.isCurrentAccount(accountEpoch)) {
                        // Results that arrive after the account changed are dropped, so they never
                        // land in another account's state.
                        financeState.value =
                            FinanceReducer.reduce(
                                financeState.value,
                                FinanceAction.WithdrawalDraftCreated(result.value),
                            )
                    }
                is FinanceResult.Failure ->
                    if (repository.isCurrentAccount(accountEpoch)) {
                        financeState.value =
                            FinanceReducer.reduce(
                                financeState.value,
                                FinanceAction.Failed(result.error.toString()),
                            )
                    }
            }
        } else {
            val draftId = existing.id
            when (val result =
                repository.confirmWithdrawal(
                    withdrawalId = draftId,
                    idempotencyKey = repository.confirmKey(draftId),
                )) {
                is FinanceResult.Success ->
                    if (repository.isCurrentAccount(accountEpoch)) {
                        financeState.value =
                            FinanceReducer.reduce(
                                financeState.value,
                                FinanceAction.WithdrawalConfirmed(result.value),
                            )
                        // Paging goes back to page 1 only after a confirmed withdrawal for the
                        // current account.
                        requestedPage.value = 1
                    }
                is FinanceResult.Failure ->
                    if (repository.isCurrentAccount(accountEpoch)) {
                        financeState.value =
                            FinanceReducer.reduce(
                                financeState.value,
                                FinanceAction.Failed(result.error.toString()),
                            )
                    }
            }
        }
    } finally {
        // This runs on success, failure, exception or coroutine cancellation, so the flag is never
        // left set to true.
        withdrawalSubmitting.value = false
    }
}
