/*
 * Lists the two kinds of dashboard problem: Network and Unexpected.
 */
package com.garrimex.mobile.feature.dashboard

enum class DashboardProblem { Network, Unexpected }
