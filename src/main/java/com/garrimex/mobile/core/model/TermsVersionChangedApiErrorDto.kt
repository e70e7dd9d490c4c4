/*
 * Serializable error fields: code, message, and requestId mapped from the JSON key "request_id".
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TermsVersionChangedApiErrorDto(
    val code: String,
    val message: String,
    @SerialName("request_id") val requestId: String,
)
