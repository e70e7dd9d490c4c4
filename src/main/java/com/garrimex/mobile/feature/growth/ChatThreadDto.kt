/*
 * Describes one chat thread for kotlinx.serialization decoding, mapping the updated_at and
 * preview_author keys onto camelCase properties.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The last four fields default to null, so payloads that omit them still decode.
 */
@Serializable
internal data class ChatThreadDto(
    val id: String,
    val subject: String,
    val context: String,
    val unread: Boolean,
    @SerialName("updated_at") val updatedAt: String,
    val category: String? = null,
    val status: String? = null,
    val preview: String? = null,
    @SerialName("preview_author") val previewAuthor: String? = null,
)
