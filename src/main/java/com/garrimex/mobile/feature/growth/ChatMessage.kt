/*
 * A chat message; seenAt defaults to null, attachments to empty.
 */
package com.garrimex.mobile.feature.growth

data class ChatMessage(val id: String, val author: String, val body: String, val createdAt: String, val seenAt: String? = null, val attachments: List<ChatAttachment> = emptyList())
