/*
 * Serializes just a chat message's id so it can be restored later.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
data class ChatMessageSnapshot(val id: String) {
    companion object {
        fun save(message: ChatMessage): ChatMessageSnapshot = ChatMessageSnapshot(id = message.id)
    }
    /**
     * Only the id survives; author, body and createdAt come back empty.
     */
    fun restore(): ChatMessage = ChatMessage(id, author = "", body = "", createdAt = "")
}
