/*
 * Typed error with its request id and optional messages keyed by field.
 */
package com.garrimex.mobile.core.model

data class ApiError(
    val code: ApiErrorCode,
    val message: String,
    val requestId: String,
    val fields: Map<String, List<String>>? = null,
)
