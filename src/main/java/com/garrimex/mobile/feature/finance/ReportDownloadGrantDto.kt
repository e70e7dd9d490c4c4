/*
 * Wire form of a download grant, read from snake_case JSON keys via kotlinx.serialization.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Report type and both timestamps stay raw strings here, and consumed_at may be JSON null.
 */
@Serializable
data class ReportDownloadGrantDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("report_type") val reportType: String,
    val purpose: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("consumed_at") val consumedAt: String?
)
