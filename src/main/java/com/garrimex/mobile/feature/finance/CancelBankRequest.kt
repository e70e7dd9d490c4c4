/*
 * Runs the supplied cancel call for a pending bank request and stores any failure message.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.MutableState

internal suspend fun cancelBankRequest(
  onCancelBankRequest: suspend (String, String) -> FinanceResult<BankChangeRequestItem>,
  pending: BankChangeRequestItem,
  cancelKey: String,
  cancelError: MutableState<String?>,
  canceling: MutableState<Boolean>,
) {
  val result = onCancelBankRequest(pending.id, cancelKey)
  if (result is FinanceResult.Failure) {
    cancelError.value = bankRequestError(result.error)
  }
  // Cleared whether the call failed or succeeded.
  canceling.value = false
}
