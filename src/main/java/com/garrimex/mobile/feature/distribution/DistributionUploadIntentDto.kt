/*
 * Holds a decoded upload intent: its id, purpose, expiry, target URL and headers.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only expires_at and upload_url are renamed from snake_case; the other keys match the property
 * names.
 */
@Serializable
data class DistributionUploadIntentDto(
    val id: String,
    val purpose: String,
    @SerialName("expires_at") val expiresAt: String,
    @SerialName("upload_url") val uploadUrl: String,
    val headers: Map<String, String>,
)
