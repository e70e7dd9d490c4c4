/*
 * Serialized form of an error, with its code kept as a plain string.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorDto(
    val code: String,
    val message: String,
    @SerialName("request_id")
    val requestId: String,
)
