/*
 * A RootEvent carrying a dashboard load's outcome, tagged with an id and an epoch.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Dashboard

internal data class DashboardCompleted(val id: Long, val epoch: Long, val outcome: Outcome<Dashboard>) : RootEvent
