/*
 * Wraps RootComponent as a no-argument callback that calls retryDashboard on it.
 */
package com.garrimex.mobile.app

private class DashboardRetryAction(
    private val root: RootComponent,
) : () -> Unit {
    override fun invoke() = root.retryDashboard()
}
