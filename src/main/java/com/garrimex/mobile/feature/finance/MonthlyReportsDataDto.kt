/*
 * Pairs decoded monthly report summaries with a separate top muziclinks list.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither list has a default, so a missing key fails decoding.
 */
@Serializable
data class MonthlyReportsDataDto(
    val items: List<MonthlyReportSummaryDto>,
    @SerialName("top_muziclinks") val topMuziclinks: List<TopMuziclinkDto>,
)
