/*
 * Serializable wrapper whose single field, error, carries the validation error payload.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class ValidationErrorEnvelopeDto(
    val error: ValidationApiErrorDto,
)
