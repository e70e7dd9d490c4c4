/*
 * Carries one chat attachment's thread, purpose, filename, expiry and URL, read from JSON.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Expiry stays an unparsed string here.
 */
@Serializable
data class ChatAttachmentGrant(
    val id: String,
    @SerialName("thread_id") val threadId: String,
    val purpose: String,
    val filename: String,
    @SerialName("expires_at") val expiresAt: String,
    val url: String,
)
