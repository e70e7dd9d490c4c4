/*
 * Serializable URL record whose expiry maps to the expires_at key and stays a string.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignedViewUrl(
    val url: String,
    @SerialName("expires_at")
    val expiresAt: String,
    val purpose: String,
)
