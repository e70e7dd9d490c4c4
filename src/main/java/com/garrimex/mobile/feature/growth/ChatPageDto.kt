/*
 * Deserializes a chat-message page plus its nullable next_cursor JSON field.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ChatPageDto(
    val data: List<ChatMessageDto>,
    @SerialName("next_cursor") val nextCursor: String?,
)
