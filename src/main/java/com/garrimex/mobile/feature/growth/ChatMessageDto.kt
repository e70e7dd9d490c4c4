/*
 * Serializable chat message whose created_at and seen_at keys map to camelCase fields matching
 * ChatMessage.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ChatMessageDto(
    val id: String,
    val author: String,
    val body: String,
    @SerialName("created_at") val createdAt: String,
    @SerialName("seen_at") val seenAt: String? = null,
    val attachments: List<ChatAttachment> = emptyList(),
)
