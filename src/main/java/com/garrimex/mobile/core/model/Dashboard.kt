/*
 * Bundles the dashboard's actions, money figures, trend points and rankings into one immutable
 * value, and derives from them whether any of it carries content.
 */
package com.garrimex.mobile.core.model

import kotlinx.datetime.LocalDate

data class Dashboard(
    val priorityAction: DashboardAction?,
    val actionCounts: List<DashboardActionCount>,
    val nextWork: List<DashboardAction>,
    val availableBalances: List<Money>,
    val payoutTrend: List<TrendPoint>,
    val connectedPlatforms: List<ConnectedPlatform>,
    val topTracks: List<Ranking>,
    val topPlatforms: List<Ranking>,
    val dataThrough: LocalDate?,
    val financeAnalytics: Boolean,
    // Optional balance fields (null = absent), separate from [availableBalances] above.
    val withdrawableBalances: List<Money>? = null,
    val reservedBalances: List<Money>? = null,
    val currentMonthRevenue: List<Money>? = null,
) {
    /**
     * True only when nothing holds content: count entries may exist as long as every count is
     * zero, and the three optional balance lists count as empty whether null or empty;
     * financeAnalytics is never checked.
     */
    val isEmpty: Boolean
        get() = priorityAction == null &&
            actionCounts.all { it.count == 0 } &&
            nextWork.isEmpty() &&
            availableBalances.isEmpty() &&
            withdrawableBalances.isNullOrEmpty() &&
            reservedBalances.isNullOrEmpty() &&
            currentMonthRevenue.isNullOrEmpty() &&
            payoutTrend.isEmpty() &&
            connectedPlatforms.isEmpty() &&
            topTracks.isEmpty() &&
            topPlatforms.isEmpty() &&
            dataThrough == null
}
