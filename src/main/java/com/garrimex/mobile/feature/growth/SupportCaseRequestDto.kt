/*
 * Serializable request body for a support case that mirrors the draft fields; only the upload
 * intent key is renamed to snake case.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SupportCaseRequestDto(
    val category: String,
    val subject: String,
    val body: String,
    @SerialName("upload_intent_id") val uploadIntentId: String? = null,
)
