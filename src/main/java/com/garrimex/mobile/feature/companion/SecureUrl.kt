/*
 * Holds a URL string with its host, expiry instant and purpose.
 */
package com.garrimex.mobile.feature.companion

import kotlin.time.Instant

data class SecureUrl(
    val value: String,
    val host: String,
    val expiresAt: Instant,
    val purpose: UrlPurpose,
)
