/*
 * Groups eyebrow, value and detail strings with a DashboardReleaseWorkTarget.
 */
package com.garrimex.mobile.feature.dashboard

internal data class DashboardReleaseWorkPresentation(
    val eyebrow: String,
    val value: String,
    val detail: String,
    val target: DashboardReleaseWorkTarget,
)
