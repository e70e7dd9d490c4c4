/*
 * Holds a trusted device's id, platform, app version, label and string timestamps.
 */
package com.garrimex.mobile.feature.companion

data class TrustedDevice(
    val id: String,
    val platform: String,
    val appVersion: String,
    val label: String,
    val createdAt: String,
    val lastSeenAt: String,
)
