/*
 * Loads rankings for the query in a LoadRankings effect's request; the effect is cast when
 * invoked, so any other RootEffect type throws.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.dashboard.RankingResult

private class RootComponentLoadRankings(
    private val component: RootComponent,
    private val effect: RootEffect,
) : suspend () -> RankingResult {
    override suspend fun invoke(): RankingResult = component.repositories
        .loadRankings((effect as RootEffect.LoadRankings).request.query)
}
