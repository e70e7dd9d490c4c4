package com.garrimex.mobile.core.platform

/**
 * Client metadata describing the app installation.
 */
data class PlatformMetadata(
    val appVersion: String,
    val platform: String,
    val installationId: String,
)
