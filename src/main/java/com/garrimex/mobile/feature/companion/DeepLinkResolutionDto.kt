/*
 * Wire form of a resolution: destination is a nullable raw string, and JSON key public_id fills
 * publicId.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeepLinkResolutionDto(
    val resolved: Boolean,
    val destination: String?,
    @SerialName("public_id") val publicId: String?,
)
