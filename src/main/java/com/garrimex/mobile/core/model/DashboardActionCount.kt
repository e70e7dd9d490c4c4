/*
 * A labeled tally per action kind; Dashboard.isEmpty treats zero as empty.
 */
package com.garrimex.mobile.core.model

data class DashboardActionCount(
    val kind: DashboardActionCountKind,
    val label: String,
    val count: Int,
)
