/*
 * Serializable deep-link payload: the JSON key target_id fills targetId, and an absent reason
 * decodes as null.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class DeepLinkDto(
    val status: String,
    val route: String?,
    @SerialName("target_id") val targetId: String?,
    val reason: String? = null,
)
