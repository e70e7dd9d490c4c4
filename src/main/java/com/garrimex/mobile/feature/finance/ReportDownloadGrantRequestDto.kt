/*
 * Request body asking for a download grant, serialised as a single report_type string field.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportDownloadGrantRequestDto(
    @SerialName("report_type") val reportType: String
)
