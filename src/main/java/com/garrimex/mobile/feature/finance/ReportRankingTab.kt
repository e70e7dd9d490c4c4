package com.garrimex.mobile.feature.finance

/**
 * Declaration order fixes ordinal and entries order; reordering changes both.
 */
internal enum class ReportRankingTab {
    Songs,
    Platforms,
}
