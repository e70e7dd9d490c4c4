/*
 * Holds one chat thread's summary data, and category, status, preview and previewAuthor default to
 * null when not given.
 */
package com.garrimex.mobile.feature.growth

data class ChatThread(
    val id: String,
    val subject: String,
    val context: String,
    val unread: Boolean,
    val updatedAt: String,
    val category: String? = null,
    val status: String? = null,
    val preview: String? = null,
    val previewAuthor: String? = null,
)
