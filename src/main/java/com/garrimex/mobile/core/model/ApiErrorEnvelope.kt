/*
 * Wraps an ApiErrorDto under a JSON key named error, via kotlinx serialization.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorEnvelope(
    val error: ApiErrorDto
)
