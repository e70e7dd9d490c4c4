/*
 * Holds the ranking items returned for a query, plus optional currency list and date strings.
 */
package com.garrimex.mobile.feature.dashboard

import com.garrimex.mobile.core.model.Ranking

data class RankingResult(
    val query: RankingQuery,
    val items: List<Ranking>,
    val currencies: List<String> = emptyList(),
    val dataThrough: String? = null,
    val periodStart: String? = null,
    val periodEnd: String? = null,
) {
    /**
     * Keeps the first 3 items for Tracks and 5 otherwise; take returns fewer when the list is
     * shorter.
     */
    val homeItems: List<Ranking>
        get() = items.take(if (query.kind == RankingKind.Tracks) 3 else 5)
}
