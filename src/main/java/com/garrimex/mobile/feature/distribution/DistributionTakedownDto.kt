/*
 * Serializable takedown record with the same fields as DistributionTakedown, read from snake_case
 * JSON keys.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DistributionTakedownDto(
    val id: String,
    @SerialName("release_id") val releaseRowId: String,
    val status: String,
    @SerialName("requested_at") val requestedAt: String,
)
