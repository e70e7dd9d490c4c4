/*
 * Wire shape of a download launch, decoded by kotlinx.serialization from snake_case JSON keys.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReportDownloadLaunchDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("report_type") val reportType: String,
    @SerialName("consumed_at") val consumedAt: String,
    @SerialName("download_url") val downloadUrl: String,
    @SerialName("download_name") val downloadName: String,
)
