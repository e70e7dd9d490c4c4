/*
 * A kotlinx-serialization model of artwork with its size and alt text; expiresAt reads the JSON
 * key expires_at and stays an unparsed string.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ArtworkDto(
    val url: String,
    @SerialName("expires_at") val expiresAt: String,
    val width: Int,
    val height: Int,
    val alt: String,
)
