/*
 * Lists every currency the chart can offer, taken from balances and payout revenue.
 */
@file:JvmName("DashboardUiStateKt")

package com.garrimex.mobile.feature.dashboard

import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.core.model.Money

/**
 * Duplicates are dropped, then the rest sorted: [USD, EUR] plus [EUR] gives [EUR, USD].
 */
fun Dashboard.chartCurrencies(): List<String> =
    (availableBalances.map(Money::currency) + payoutTrend.flatMap { it.revenue.map(Money::currency) })
        .distinct()
        .sorted()
