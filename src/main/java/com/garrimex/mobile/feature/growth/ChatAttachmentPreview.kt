/*
 * Carries one chat attachment's content type and Base64 payload for a thread, read from JSON.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The payload is kept as encoded text.
 */
@Serializable
data class ChatAttachmentPreview(
    val id: String,
    @SerialName("thread_id") val threadId: String,
    @SerialName("content_type") val contentType: String,
    @SerialName("data_base64") val dataBase64: String,
)
