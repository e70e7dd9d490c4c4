/*
 * Names the two ranking choices for reports, Songs and Platforms.
 */
package com.garrimex.mobile.feature.finance

enum class ReportRankingTab {
    Songs,
    Platforms,
}
