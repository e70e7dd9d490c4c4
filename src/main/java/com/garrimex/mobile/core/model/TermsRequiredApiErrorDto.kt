/*
 * Decodes an API error body's code, message and request_id fields via kotlinx.serialization.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TermsRequiredApiErrorDto(
    val code: String,
    val message: String,
    @SerialName("request_id")
    val requestId: String,
)
