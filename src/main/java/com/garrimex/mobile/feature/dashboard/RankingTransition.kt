/*
 * Pairs a RankingsState with an optional RankingRequest that defaults to null.
 */
package com.garrimex.mobile.feature.dashboard

internal data class RankingTransition(
    val state: RankingsState,
    val request: RankingRequest? = null,
)
