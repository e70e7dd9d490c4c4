/*
 * Serializable model of a sign-in challenge; snake_case JSON keys map to properties, and the
 * expiry stays an unparsed string.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class GoogleChallengeDto(
    @SerialName("challenge_token")
    val challengeToken: String,
    val nonce: String,
    @SerialName("client_id")
    val clientId: String,
    @SerialName("expires_at")
    val expiresAt: String,
)
