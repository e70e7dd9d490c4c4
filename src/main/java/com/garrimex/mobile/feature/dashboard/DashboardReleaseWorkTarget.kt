/*
 * Enumerates the release-work targets; Studio is its only constant.
 */
package com.garrimex.mobile.feature.dashboard

internal enum class DashboardReleaseWorkTarget { Studio }
