/*
 * Pairs an action kind and display strings with a target and optional resource ID.
 */
package com.garrimex.mobile.core.model

data class DashboardAction(
    val kind: DashboardActionKind,
    val title: String,
    val detail: String,
    val status: String,
    val target: DashboardTarget,
    val resourceId: String?,
)
