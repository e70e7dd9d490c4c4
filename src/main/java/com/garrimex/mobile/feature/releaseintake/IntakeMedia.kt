/*
 * Holds one media entry decoded from JSON, with the expires_at key mapped to expiresAt.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding needs all three keys.
 */
@Serializable
data class IntakeMedia(
    val url: String,
    @SerialName("expires_at") val expiresAt: String,
    val purpose: String,
)
