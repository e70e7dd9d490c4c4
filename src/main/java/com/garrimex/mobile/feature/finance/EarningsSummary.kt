/*
 * Immutable earnings snapshot pairing kyat balances and withdrawal eligibility with optional
 * royalty and payout details, where most fields default to null or zero when absent.
 */
package com.garrimex.mobile.feature.finance

/**
 * The missingToMinimumMmk default is computed from the earlier parameters, so 12,000 available
 * against the 30,000 minimum gives 18,000, and 45,000 available gives 0. copy() keeps the old
 * value unless it is passed again.
 */
data class EarningsSummary(
    val availableBalanceMmk: Long,
    val pendingBalanceMmk: Long = 0,
    val trend: List<TrendPoint>,
    val updatedAt: String,
    val minimumWithdrawalMmk: Long = 30_000,
    val canWithdraw: Boolean? = null,
    val withdrawalBlockingReason: String? = null,
    val eligibleBankId: String? = null,
    val missingToMinimumMmk: Long = (minimumWithdrawalMmk - availableBalanceMmk).coerceAtLeast(0),
    val availableBalanceDecimal: String? = null,
    val currentMonthRoyalties: Map<String, String>? = null,
    val lifetimeRoyalties: Map<String, String>? = null,
    val currentMonth: String? = null,
    val currentMonthReporting: PeriodReporting? = null,
    val sixMonthRoyalties: List<RoyaltyMonth>? = null,
    val hasReportedRoyalties: Boolean? = null,
    val payoutSummary: PayoutSummary? = null,
)
