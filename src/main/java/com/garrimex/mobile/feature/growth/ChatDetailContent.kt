/*
 * Pairs a chat thread with one cursor page of its messages.
 */
package com.garrimex.mobile.feature.growth

internal data class ChatDetailContent(
    val thread: ChatThread,
    val page: CursorPage<ChatMessage>,
)
