/*
 * Holds one notification decoded by kotlinx.serialization, mapping snake_case JSON keys to
 * properties.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The last three fields default to null, so payloads lacking them still decode.
 */
@Serializable
data class NotificationDto(
    @SerialName("public_id") val publicId: String,
    val kind: String,
    val title: String,
    val body: String,
    @SerialName("read_at") val readAt: String?,
    @SerialName("created_at") val createdAt: String,
    val category: String? = null,
    @SerialName("action_url") val actionUrl: String? = null,
    val event: String? = null,
)
