/*
 * Serializable wrapper nesting a TermsVersionChangedApiErrorDto under the JSON "error" key.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class TermsVersionChangedErrorEnvelopeDto(
    val error: TermsVersionChangedApiErrorDto,
)
