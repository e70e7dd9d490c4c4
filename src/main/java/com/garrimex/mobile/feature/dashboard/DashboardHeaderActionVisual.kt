/*
 * Carries the description text, icon and badge flag for one header action.
 */
package com.garrimex.mobile.feature.dashboard

data class DashboardHeaderActionVisual(
    val contentDescription: String,
    val icon: String,
    val showsBadge: Boolean,
)
