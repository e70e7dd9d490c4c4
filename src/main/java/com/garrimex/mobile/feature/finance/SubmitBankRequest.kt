/*
 * Submits a bank change request and writes the outcome into Compose state; busy is reset after
 * either result.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.MutableState

internal suspend fun submitBankRequest(
    repository: FinanceRepository,
    input: BankAddInput,
    key: String,
    onBack: () -> Unit,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) = when (val result = repository.createBankChangeRequest(input, key)) {
    is FinanceResult.Success -> {
        // The form is discarded only on success, before navigating back; failure leaves it and
        // just sets the error.
        repository.discardBankForm()
        onBack()
    }
    is FinanceResult.Failure -> {
        error.value = bankRequestError(result.error)
    }
}.also { busy.value = false }
