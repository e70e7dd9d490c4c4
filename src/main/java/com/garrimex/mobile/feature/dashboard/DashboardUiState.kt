/*
 * Models the dashboard screen as one of four states: loading, a failure before any data exists, or
 * a loaded dashboard that is either populated or empty.
 */
package com.garrimex.mobile.feature.dashboard

import com.garrimex.mobile.core.model.Dashboard

sealed interface DashboardUiState {

    data object Loading : DashboardUiState

    /**
     * Holds no dashboard, so the screen has nothing to show beyond the problem.
     */
    data class InitialFailure(
        val problem: DashboardProblem,
        val requestId: String? = null,
    ) : DashboardUiState

    /**
     * Content and Empty carry the same fields: the chosen chart currency and point, the list
     * scroll position, the refresh flag and a problem that can sit beside the loaded data.
     */
    data class Content(
        val dashboard: Dashboard,
        val chartCurrency: String?,
        val chartPointIndex: Int?,
        val scrollIndex: Int = 0,
        val scrollOffset: Int = 0,
        val refreshing: Boolean = false,
        val problem: DashboardProblem? = null,
        val requestId: String? = null,
        val chartRevealConsumed: Boolean = false,
    ) : DashboardUiState

    data class Empty(
        val dashboard: Dashboard,
        val chartCurrency: String?,
        val chartPointIndex: Int?,
        val scrollIndex: Int = 0,
        val scrollOffset: Int = 0,
        val refreshing: Boolean = false,
        val problem: DashboardProblem? = null,
        val requestId: String? = null,
        val chartRevealConsumed: Boolean = false,
    ) : DashboardUiState
}
