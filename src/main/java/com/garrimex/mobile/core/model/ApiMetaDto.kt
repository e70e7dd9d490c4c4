/*
 * Maps the JSON field request_id to requestId when encoding or decoding.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiMetaDto(
    @SerialName("request_id") val requestId: String
)
