package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A file attached to a chat message; its bytes are fetched through a download grant or a preview.
 */
@Serializable
data class ChatAttachment(
    val id: String,
    val filename: String,
    @SerialName("content_type") val contentType: String,
)
