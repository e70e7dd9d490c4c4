/*
 * Decodes a report platform's public id and name from JSON.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class MonthlyReportPlatformDto(
    @SerialName("public_id") val publicId: String,
    val name: String,
)
