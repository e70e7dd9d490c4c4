/*
 * Immutable record of one withdrawal and its payout bank; confirmedAt is nullable.
 */
package com.garrimex.mobile.feature.finance

data class WithdrawalHistoryItem(
    val id: String,
    val amountMmk: Long,
    val feeMmk: Long,
    val status: String,
    val createdAt: String,
    val confirmedAt: String?,
    val payoutBank: WithdrawalBankSummary,
)
