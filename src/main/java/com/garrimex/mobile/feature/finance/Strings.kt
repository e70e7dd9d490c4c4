package com.garrimex.mobile.feature.finance

/**
 * Labels of the royalty ledger filter controls.
 */
internal object Strings {
    const val royaltiesPlatformFilter = "Platform"
    const val royaltiesFromFilter = "From (YYYY-MM-DD)"
    const val royaltiesToFilter = "To (YYYY-MM-DD)"
    const val royaltiesCurrencyFilter = "Currency"
    const val royaltiesReset = "Reset filters"
    const val royaltiesApply = "Apply filters"
}
