/*
 * Fetches dashboard and ranking data. Each call runs inside coordinator.authorized, which hands
 * its lambda the token that is passed on to MobileApiService.
 */
package com.garrimex.mobile.feature.dashboard

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.core.network.MobileApiService

class DashboardRepository(
    private val api: MobileApiService,
    private val coordinator: AuthCoordinator,
) {
    suspend fun load(): Dashboard = coordinator.authorized { token -> api.dashboard(token) }
    /**
     * The result type follows api.rankings, and the query is passed through unchanged.
     */
    suspend fun rankings(query: RankingQuery) = coordinator.authorized { token -> api.rankings(token, query) }
}
