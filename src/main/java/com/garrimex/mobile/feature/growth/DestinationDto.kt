/*
 * Serializable name and URL pair; both must be present to decode.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
internal data class DestinationDto(
    val name: String,
    val url: String,
)
