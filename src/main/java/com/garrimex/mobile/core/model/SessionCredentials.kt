package com.garrimex.mobile.core.model

import kotlin.time.Instant

/**
 * Expiries are ordered access <= refresh <= absolute; SessionRepository checks it on every write.
 */
data class SessionCredentials(
    val accessToken: String,
    val refreshToken: String,
    val accessExpiresAt: Instant,
    val refreshExpiresAt: Instant,
    val absoluteExpiresAt: Instant,
)
