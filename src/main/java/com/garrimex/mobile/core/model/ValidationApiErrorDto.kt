/*
 * Serializable error body whose fields value maps string keys to string lists, with the request id
 * read from the serialized key request_id.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ValidationApiErrorDto(
    val code: String,
    val message: String,
    @SerialName("request_id")
    val requestId: String,
    val fields: Map<String, List<String>>,
)
