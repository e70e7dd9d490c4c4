/*
 * Holds a loaded dashboard and its view state (chart selection, scroll position, refresh status)
 * as one immutable value. Each with-method returns a copy that changes only its own fields.
 * toUiState maps the value to the Empty or Content UI state based on the empty flag, passing every
 * other field through in the same order.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.feature.dashboard.DashboardProblem
import com.garrimex.mobile.feature.dashboard.DashboardUiState

internal data class LoadedDashboard(
    val dashboard: Dashboard,
    val empty: Boolean,
    val chartCurrency: String?,
    val chartPointIndex: Int?,
    val scrollIndex: Int,
    val scrollOffset: Int,
    val refreshing: Boolean,
    val problem: DashboardProblem?,
    val requestId: String?,
    val chartRevealConsumed: Boolean
) {
    fun withScroll(index: Int, offset: Int): LoadedDashboard =
        copy(scrollIndex = index, scrollOffset = offset)

    /**
     * Passing null for both clears the chart selection, while withChartPoint keeps the currency
     * and moves only the index.
     */
    fun withChartSelection(currency: String?, index: Int?): LoadedDashboard =
        copy(chartCurrency = currency, chartPointIndex = index)

    fun withChartPoint(index: Int): LoadedDashboard =
        copy(chartPointIndex = index)

    fun withChartRevealConsumed(): LoadedDashboard =
        copy(chartRevealConsumed = true)

    /**
     * Sets all three refresh fields at once, so passing a null problem or requestId clears the
     * earlier value.
     */
    fun withRefresh(
        refreshing: Boolean,
        problem: DashboardProblem?,
        requestId: String?
    ): LoadedDashboard = copy(
        refreshing = refreshing,
        problem = problem,
        requestId = requestId
    )

    fun toUiState(): DashboardUiState = if (empty) {
        DashboardUiState.Empty(
            dashboard,
            chartCurrency,
            chartPointIndex,
            scrollIndex,
            scrollOffset,
            refreshing,
            problem,
            requestId,
            chartRevealConsumed
        )
    } else {
        DashboardUiState.Content(
            dashboard,
            chartCurrency,
            chartPointIndex,
            scrollIndex,
            scrollOffset,
            refreshing,
            problem,
            requestId,
            chartRevealConsumed
        )
    }
}
