/*
 * Serializable copy of one thread's cursor page of chat messages, where save and restore map each
 * message through ChatMessageSnapshot.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
data class ChatPageSnapshot(
    val threadId: String,
    val items: List<ChatMessageSnapshot>,
    val nextCursor: String?,
) {
    /**
     * The restored page drops threadId, while item order and nextCursor carry over unchanged.
     */
    fun restore(): CursorPage<ChatMessage> = CursorPage(items.map { it.restore() }, nextCursor)

    companion object {
        fun save(threadId: String, page: CursorPage<ChatMessage>): ChatPageSnapshot =
            ChatPageSnapshot(threadId, page.items.map(ChatMessageSnapshot::save), page.nextCursor)
    }
}
