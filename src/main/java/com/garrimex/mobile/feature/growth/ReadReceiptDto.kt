/*
 * Wire form of a read receipt, with fields bound to snake_case JSON keys.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoding throws if any key is missing.
 */
@Serializable
internal data class ReadReceiptDto(
    @SerialName("thread_id") val threadId: String,
    @SerialName("read_through_message_id") val readThroughMessageId: String,
    @SerialName("read_at") val readAt: String,
)
