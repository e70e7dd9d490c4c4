/*
 * A suspending action that loads the Dashboard by calling the root repositories' loadDashboard
 * directly.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Dashboard

private class RootComponentLoadDashboardAction(
    private val repositories: RootRepositories,
) : suspend () -> Dashboard {
    override suspend fun invoke(): Dashboard = repositories.loadDashboard()
}
