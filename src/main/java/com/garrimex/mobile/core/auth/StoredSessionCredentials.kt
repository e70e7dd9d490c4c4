/*
 * Holds session credentials in a serializable form and converts them to and from the
 * SessionCredentials domain model. The tokens are copied as they are, while the three expiry
 * instants are kept as ISO-8601 text.
 */
package com.garrimex.mobile.core.auth

import com.garrimex.mobile.core.model.SessionCredentials
import kotlin.time.Instant
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName values fix the stored key names, so renaming a Kotlin property does not change
 * the stored format.
 */
@Serializable
internal data class StoredSessionCredentials(
    @SerialName("access_token") val accessToken: String,
    @SerialName("refresh_token") val refreshToken: String,
    @SerialName("access_expires_at") val accessExpiresAt: String,
    @SerialName("refresh_expires_at") val refreshExpiresAt: String,
    @SerialName("absolute_expires_at") val absoluteExpiresAt: String,
) {
    /**
     * Instant.parse throws on malformed text, so a corrupted stored timestamp fails here rather
     * than being read as some default time.
     */
    fun toDomain(): SessionCredentials =
        SessionCredentials(
            accessToken = accessToken,
            refreshToken = refreshToken,
            accessExpiresAt = Instant.parse(accessExpiresAt),
            refreshExpiresAt = Instant.parse(refreshExpiresAt),
            absoluteExpiresAt = Instant.parse(absoluteExpiresAt),
        )

    internal companion object {
        fun from(credentials: SessionCredentials): StoredSessionCredentials =
            StoredSessionCredentials(
                accessToken = credentials.accessToken,
                refreshToken = credentials.refreshToken,
                accessExpiresAt = credentials.accessExpiresAt.toString(),
                refreshExpiresAt = credentials.refreshExpiresAt.toString(),
                absoluteExpiresAt = credentials.absoluteExpiresAt.toString(),
            )
    }
}
