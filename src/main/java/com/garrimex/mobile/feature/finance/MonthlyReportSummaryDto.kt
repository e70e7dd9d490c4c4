/*
 * Decodes one monthly report summary from JSON, keying revenue and top platform by currency
 * string.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Revenue amounts are kept as strings, not numbers.
 */
@Serializable
data class MonthlyReportSummaryDto(
    @SerialName("public_id") val publicId: String,
    val period: String,
    val status: String,
    @SerialName("revenue_by_currency") val revenueByCurrency: Map<String, String>,
    @SerialName("top_platforms_by_currency") val topPlatformsByCurrency: Map<String, MonthlyReportPlatformDto>,
)
