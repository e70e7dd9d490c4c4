/*
 * Fixed dp sizes and text for the search field, action buttons, destination covers and summary
 * metrics.
 */
package com.garrimex.mobile.feature.growth

object PromotionLibraryVisualSpec {
    const val searchFieldHeightDp = 48
    const val searchFieldRadiusDp = 12
    const val actionHeightDp = 48
    const val searchPlaceholder = "Search links"
    const val destinationCoverWidthDp = 104
    const val destinationCoverMinHeightDp = 156
    const val summaryMetricsPerCompactRow = 2
    const val summaryMetricStacksValueOverLabel = true
}
