/*
 * Serializable genre with no defaults, so JSON lacking public_id or name fails to decode.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntakeGenre(
    @SerialName("public_id") val publicId: String,
    val name: String,
)
