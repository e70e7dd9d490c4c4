/*
 * Holds one file for upload as JSON, with snake_case keys for the content type and base64 data.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChatAttachmentUpload(
    val filename: String,
    @SerialName("content_type") val contentType: String,
    @SerialName("data_base64") val dataBase64: String,
)
