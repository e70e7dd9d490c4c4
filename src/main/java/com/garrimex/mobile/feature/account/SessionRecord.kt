/*
 * Holds one login session of the account as decoded by kotlinx.serialization, keeping every
 * timestamp as an unparsed string.
 */
package com.garrimex.mobile.feature.account

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SessionRecord(
    @SerialName("public_id") val id: String,
    val platform: String,
    @SerialName("app_version") val appVersion: String,
    @SerialName("current_session") val current: Boolean,
    val status: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("last_seen_at") val lastSeen: String?,
    @SerialName("revoked_at") val revokedAt: String?,
    @SerialName("absolute_expires_at") val expiresAt: String,
    @SerialName("login_method") val method: String?,
    @SerialName("revocation_reason") val reason: String?,
)
