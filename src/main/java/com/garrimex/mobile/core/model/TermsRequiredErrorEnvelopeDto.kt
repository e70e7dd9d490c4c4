/*
 * Serializable wrapper that nests a TermsRequiredApiErrorDto under a JSON "error" key.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TermsRequiredErrorEnvelopeDto(
    val error: TermsRequiredApiErrorDto,
)
