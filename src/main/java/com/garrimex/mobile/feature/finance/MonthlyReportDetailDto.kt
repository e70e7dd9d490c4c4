/*
 * Decodes one monthly report's detail from JSON, renaming snake_case keys to camelCase properties.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Revenue amounts stay strings keyed by currency, and songs and platforms share one ranking type.
 */
@Serializable
data class MonthlyReportDetailDto(
    @SerialName("public_id") val publicId: String,
    val period: String,
    val status: String,
    @SerialName("revenue_by_currency") val revenueByCurrency: Map<String, String>,
    val songs: List<MonthlyReportRankingDto>,
    val platforms: List<MonthlyReportRankingDto>,
)
