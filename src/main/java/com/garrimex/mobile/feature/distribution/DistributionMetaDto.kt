/*
 * Holds the request identifier read from the JSON field request_id.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DistributionMetaDto(
    @SerialName("request_id") val requestId: String,
)
