/*
 * Serializable Google sign-in settings of an account.
 */
package com.garrimex.mobile.feature.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding renames login_enabled, linked_at and signed_out to the camelCase properties below.
 */
@Serializable
data class GoogleSettings(
    val available: Boolean,
    val connected: Boolean,
    val email: String?,
    @SerialName("login_enabled") val enabled: Boolean,
    @SerialName("linked_at") val linkedAt: String?,
    @SerialName("signed_out") val signedOut: Boolean,
)
