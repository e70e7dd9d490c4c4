/*
 * Internal serializable form of a logout response.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
internal data class LogoutDto(
    @Serializable(with = StrictBooleanSerializer::class)
    val revoked: Boolean,
) {
    /**
     * Throws IllegalArgumentException when revoked is false, so such responses fail to decode.
     */
    init {
        require(revoked) { "A logout response must confirm revocation" }
    }
}
