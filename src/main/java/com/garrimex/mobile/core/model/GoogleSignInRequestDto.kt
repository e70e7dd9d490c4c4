/*
 * Request body pairing an ID token with a challenge token.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized under the keys id_token and challenge_token.
 */
@Serializable
internal data class GoogleSignInRequestDto(
    @SerialName("id_token")
    val idToken: String,
    @SerialName("challenge_token")
    val challengeToken: String,
)
