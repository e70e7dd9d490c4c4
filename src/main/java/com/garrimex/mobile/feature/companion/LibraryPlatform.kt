/*
 * Serializable platform record in which the key platform_type maps to platformType, and a missing
 * key gives null.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LibraryPlatform(
    val id: String,
    val name: String,
    @SerialName("platform_type") val platformType: String? = null,
)
