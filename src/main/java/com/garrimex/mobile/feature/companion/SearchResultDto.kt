/*
 * Serializable wire form of a search hit, whose snake_case JSON keys map onto camelCase
 * properties.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SearchResultDto(
    val type: String,
    @SerialName("public_id")
    val publicId: String,
    val title: String,
    val subtitle: String,
    @SerialName("release_public_id")
    val releasePublicId: String? = null,
    @SerialName("target_url")
    val targetUrl: String? = null,
)
