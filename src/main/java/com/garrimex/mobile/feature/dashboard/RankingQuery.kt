/*
 * Describes a ranking to fetch; period defaults to AllTime, currency to null.
 */
package com.garrimex.mobile.feature.dashboard

data class RankingQuery(
    val kind: RankingKind,
    val period: RankingPeriod = RankingPeriod.AllTime,
    val currency: String? = null,
)
