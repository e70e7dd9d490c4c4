/*
 * Updates a bank-accounts page when a change request is created or canceled, and formats Long
 * amounts as MMK text. The two page functions mirror each other: creating an add request takes one
 * capacity slot, and cancelling that same pending request gives it back. Both formatters put a
 * U+2212 minus sign before the digits, and the compact one scales to K, M or B with up to two
 * decimals.
 */
package com.garrimex.mobile.feature.finance

import kotlin.ranges.coerceAtLeast

/**
 * A request with a new id blocks further adds; an "add" request also bumps pendingAddCount and drops
 * capacity by one, but never below zero.
 */
fun BankAccountsPage.withCreatedRequest(request: BankChangeRequestItem): BankAccountsPage {
    // Same request already pending: only replace it, counters stay as they are.
    if (pendingRequest?.id == request.id) {
        return copy(pendingRequest = request)
    }
    val isAdd = request.requestKind == "add"
    return copy(
        pendingAddCount = if (isAdd) pendingAddCount + 1 else pendingAddCount,
        capacityRemaining = if (isAdd) (capacityRemaining - 1).coerceAtLeast(0) else capacityRemaining,
        pendingRequest = request,
        canAdd = false,
    )
}

fun BankAccountsPage.withCanceledRequest(request: BankChangeRequestItem): BankAccountsPage {
    val pending = pendingRequest
    // A cancel for any request other than the pending one leaves the page unchanged.
    if (pending == null || pending.id != request.id) {
        return this
    }
    val isAdd = pending.requestKind == "add"
    val restored = if (isAdd) 1 else 0
    return copy(
        pendingAddCount = if (isAdd) (pendingAddCount - 1).coerceAtLeast(0) else pendingAddCount,
        capacityRemaining = if (isAdd) capacityRemaining + 1 else capacityRemaining,
        pendingRequest = null,
        canAdd = capacityRemaining + restored > 0,
    )
}

fun formatMmk(amount: Long): String {
    val sign = if (amount < 0L) "\u2212" else ""
    // Group the digits in threes from the right.
    val grouped = amount.toString().removePrefix("-").reversed().chunked(3).joinToString(",").reversed()
    return sign + grouped + " MMK"
}

fun formatCompactMmk(amount: Long): String {
    val sign = if (amount < 0L) "\u2212" else ""
    val absolute = amount.toString().removePrefix("-").toLong()
    val value = when {
        absolute >= 1_000_000_000L -> scaledAmount(absolute, 1_000_000_000L, "B")
        absolute >= 1_000_000L -> scaledAmount(absolute, 1_000_000L, "M")
        absolute >= 1_000L -> scaledAmount(absolute, 1_000L, "K")
        else -> absolute.toString().reversed().chunked(3).joinToString(",").reversed()
    }
    return "MMK $sign$value"
}

private fun scaledAmount(amount: Long, unit: Long, suffix: String): String {
    // Rounds half up to hundredths of the unit: 1_234_567 with unit 1_000_000 gives (123_456_700 +
    // 500_000) / 1_000_000 = 123, shown as 1.23M.
    val rounded = (amount * 100L + unit / 2L) / unit
    val whole = rounded / 100L
    val fraction = rounded % 100L
    val value = buildString {
        append(whole)
        when {
            fraction == 0L -> Unit
            // A trailing zero is dropped, so a fraction of 50 prints .5, while a fraction of 5
            // prints .05 below.
            fraction % 10L == 0L -> {
                append('.')
                append(fraction / 10L)
            }
            fraction < 10L -> {
                append(".0")
                append(fraction)
            }
            else -> {
                append('.')
                append(fraction)
            }
        }
        append(suffix)
    }
    return value
}
