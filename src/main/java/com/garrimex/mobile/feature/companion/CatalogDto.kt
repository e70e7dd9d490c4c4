/*
 * Serializable catalog payload; totalCount maps from the total_count key and stays null when
 * absent.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CatalogDto(
    val items: List<ReleaseCardDto>,
    val platforms: List<LibraryPlatform> = emptyList(),
    @SerialName("total_count") val totalCount: Int? = null,
)
