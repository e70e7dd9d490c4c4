/*
 * Holds one trusted-device record, decoded from or encoded to JSON through kotlinx.serialization.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Snake_case JSON keys map to properties via SerialName; the timestamps stay raw, unparsed
 * strings.
 */
@Serializable
data class TrustedDeviceDto(
    @SerialName("public_id")
    val publicId: String,
    val platform: String,
    @SerialName("app_version")
    val appVersion: String,
    val label: String,
    @SerialName("created_at")
    val createdAt: String,
    @SerialName("last_seen_at")
    val lastSeenAt: String
)
