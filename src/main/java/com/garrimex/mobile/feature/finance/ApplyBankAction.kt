/*
 * Sends one bank action to the repository and writes the outcome into caller-owned Compose state:
 * both outcomes clear the confirmation and busy, success also navigates back, and failure stores a
 * mapped error.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.MutableState

internal suspend fun applyBankAction(
    action: String,
    repository: FinanceRepository,
    bankId: String?,
    commandKey: String,
    onBack: () -> Unit,
    confirmation: MutableState<String?>,
    error: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    // A null bankId throws here, before any repository call.
    val id = requireNotNull(bankId)
    // Any action other than "primary" or "cancel" archives the bank.
    when (val result = when (action) {
        "primary" -> repository.setPrimaryBank(id, commandKey)
        "cancel" -> repository.cancelBankChangeRequest(id, commandKey)
        else -> repository.archiveBank(id, commandKey)
    }) {
        is FinanceResult.Success -> {
            confirmation.value = null
            onBack()
        }
        is FinanceResult.Failure -> {
            error.value = bankRequestError(result.error)
            confirmation.value = null
        }
    }
    busy.value = false
}
