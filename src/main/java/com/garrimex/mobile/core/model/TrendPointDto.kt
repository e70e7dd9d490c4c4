/*
 * Serializable monthly revenue point; the month stays raw text and reporting may be absent.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TrendPointDto(
    val month: String,
    val revenue: List<MoneyDto>,
    val reporting: ChartReportingDto? = null,
)
