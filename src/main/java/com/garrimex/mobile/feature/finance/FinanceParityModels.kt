/*
 * Reconciles withdrawal confirmations kept in the UI state with the fetched payout page.
 * payoutReadId turns settlement and payout IDs into one pay_ form so that both sources can be
 * matched. The other functions use it to find the payout behind a confirmation, merge pending
 * requests without duplicates, build the pending-count label and drop confirmations once a
 * refreshed page covers them.
 */
package com.garrimex.mobile.feature.finance

fun payoutReadId(value: String): String? =
    Regex("""^(set_|pay_)([0-9]{1,19})$""").matchEntire(value)?.let { match ->
        val prefix = match.groupValues[1]
        val digits = match.groupValues[2]
        // A zero value yields null, and so does a 19-digit value beyond Long range.
        val numericValue = digits.toLongOrNull()?.takeIf { it > 0 } ?: return null
        // For example, set_42 becomes pay_00000042, while pay_123456789 stays as it is because
        // padding only lengthens the value to eight digits.
        val canonical = numericValue.toString().padStart(8, '0')
        // A pay_ ID must already carry at least eight digits.
        if (prefix == "pay_" && digits.length < 8) return null
        "pay_$canonical"
    }

fun FinanceUiState.confirmedPendingReadId(): String? {
    val confirmation = withdrawalConfirmation ?: return null
    // No payout is matched while the payout list failed to load or its pending count is stale.
    if (financePayoutsError != null) return null
    if (pendingCountRequiresRefresh) return null
    val settlementReadId = payoutReadId(confirmation.settlementId) ?: return null
    return financePayouts?.items?.firstOrNull { payout ->
        val amount = payout.amount
        // The whole part must equal the confirmed amount and any fraction must be zero.
        payout.id == settlementReadId &&
            payout.status == "under_review" &&
            payout.currency == "MMK" &&
            amount != null &&
            amount.substringBefore('.') == confirmation.amountMmk.toString() &&
            amount.substringAfter('.', "").all { it == '0' }
    }?.id
}

fun FinanceUiState.pendingFinanceRequests(): List<PendingFinanceRequest>? {
    // Without any read models the pending requests are unavailable rather than empty.
    if (financePayouts == null && confirmedWithdrawals.isEmpty()) return null
    val payouts = financePayouts?.items.orEmpty()
    val payoutIds = payouts.map { it.id }.toSet()
    // Payouts under review are listed first, labelled by their reference when they have one.
    val fromPayouts = payouts.filter { it.status == "under_review" }.map {
        PendingFinanceRequest(it.id, it.reference ?: it.id, it.amount, it.recordedAt)
    }
    // A confirmation adds a request only when the payout page doesn't list its ID, and it is
    // passed with no recorded time and a trailing true.
    val fromConfirmations = confirmedWithdrawals.mapNotNull { confirmation ->
        val id = payoutReadId(confirmation.settlementId)
        if (id == null || id in payoutIds) null else PendingFinanceRequest(
            id,
            confirmation.id,
            confirmation.amountMmk.toString(),
            null,
            true,
        )
    }
    return fromPayouts + fromConfirmations
}

fun FinanceUiState.pendingRequestCountLabel(): String {
    val requests = pendingFinanceRequests() ?: return "Unavailable"
    // The server count is used only when the payout load succeeded and needs no refresh; otherwise
    // the label falls back to the list size, such as "3 shown".
    val count = financePayouts?.meta?.pendingCount
        ?.takeIf { financePayoutsError == null && !pendingCountRequiresRefresh }
    return count?.let { "$it ${if (it == 1) "request" else "requests"}" }
        ?: "${requests.size} shown"
}

fun FinanceUiState.withFinancePayouts(page: FinancePage<FinancePayout>): FinanceUiState {
    val refreshedIds = page.items.map { it.id }.toSet()
    return copy(
        financePayouts = page,
        financePayoutsError = null,
        confirmedWithdrawals = confirmedWithdrawals.filterNot { confirmation ->
            page.meta.pendingCount == 0 || payoutReadId(confirmation.settlementId) in refreshedIds
        },
        pendingCountRequiresRefresh = false,
    )
}
