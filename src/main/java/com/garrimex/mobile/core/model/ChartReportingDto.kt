/*
 * Serializable record of a chart report's status, coverage and string-to-string currency map.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ChartReportingDto(
    val status: String,
    val coverage: String,
    val currencies: Map<String, String>,
)
