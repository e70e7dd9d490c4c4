/*
 * Holds the dashboard payload that kotlinx.serialization decodes, with each snake_case JSON key
 * mapped to a camelCase property through @SerialName.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The last three balance lists default to null, so input without those keys still decodes. Every
 * other field has no default, so with the default Json settings its key must be present, even when
 * its value may be null. financeAnalytics is decoded by StrictBooleanSerializer rather than the
 * built-in Boolean serializer.
 */
@Serializable
data class DashboardDto(
    @SerialName("priority_action") val priorityAction: DashboardActionDto?,
    @SerialName("action_counts") val actionCounts: List<DashboardActionCountDto>,
    @SerialName("next_work") val nextWork: List<DashboardActionDto>,
    @SerialName("available_balances") val availableBalances: List<MoneyDto>,
    @SerialName("payout_trend") val payoutTrend: List<TrendPointDto>,
    @SerialName("connected_platforms") val connectedPlatforms: List<PlatformDto>,
    @SerialName("top_tracks") val topTracks: List<RankingDto>,
    @SerialName("top_platforms") val topPlatforms: List<RankingDto>,
    @SerialName("data_through") val dataThrough: String?,
    @SerialName("finance_analytics")
    @Serializable(with = StrictBooleanSerializer::class)
    val financeAnalytics: Boolean,
    @SerialName("withdrawable_balances") val withdrawableBalances: List<MoneyDto>? = null,
    @SerialName("reserved_balances") val reservedBalances: List<MoneyDto>? = null,
    @SerialName("current_month_revenue") val currentMonthRevenue: List<MoneyDto>? = null
)
