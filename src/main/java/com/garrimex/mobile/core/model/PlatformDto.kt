/*
 * Serializable id-and-name pair, decoded by kotlinx.serialization from matching property keys.
 */
package com.garrimex.mobile.core.model

import kotlinx.serialization.Serializable

@Serializable
data class PlatformDto(
    val id: String,
    val name: String,
)
