/*
 * Holds the earnings data read with kotlinx.serialization, with each snake_case JSON key mapped to
 * a camelCase property by SerialName. It carries whole-number MMK balances, a trend list, optional
 * withdrawal-eligibility fields and royalty breakdowns.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only availableBalanceMmk, trend and updatedAt have no default, so decoding fails if any of them
 * is missing. Any other absent key takes its default: pendingBalanceMmk becomes 0,
 * minimumWithdrawalMmk becomes 30000, and the nullable fields become null.
 */
@Serializable
data class EarningsDto(
    @SerialName("available_balance_mmk") val availableBalanceMmk: Long,
    @SerialName("pending_balance_mmk") val pendingBalanceMmk: Long = 0,
    @SerialName("trend") val trend: List<TrendPointDto>,
    @SerialName("updated_at") val updatedAt: String,
    @SerialName("minimum_withdrawal_mmk") val minimumWithdrawalMmk: Long = 30_000,
    @SerialName("can_withdraw") val canWithdraw: Boolean? = null,
    @SerialName("withdrawal_blocking_reason") val withdrawalBlockingReason: String? = null,
    @SerialName("eligible_bank_id") val eligibleBankId: String? = null,
    @SerialName("missing_to_minimum_mmk") val missingToMinimumMmk: Long? = null,
    @SerialName("available_balance_mmk_decimal") val availableBalanceDecimal: String? = null,
    @SerialName("current_month_royalties") val currentMonthRoyalties: Map<String, String>? = null,
    @SerialName("lifetime_royalties") val lifetimeRoyalties: Map<String, String>? = null,
    @SerialName("current_month") val currentMonth: String? = null,
    @SerialName("current_month_reporting") val currentMonthReporting: PeriodReporting? = null,
    @SerialName("six_month_royalties") val sixMonthRoyalties: List<RoyaltyMonth>? = null,
    @SerialName("has_reported_royalties") val hasReportedRoyalties: Boolean? = null,
    @SerialName("payout_summary") val payoutSummary: PayoutSummary? = null,
)
