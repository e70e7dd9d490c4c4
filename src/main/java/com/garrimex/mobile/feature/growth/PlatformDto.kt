/*
 * Serializable platform record that maps snake_case JSON keys; only checkedAt may be null or
 * missing, and every other field is a required string.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable internal data class PlatformDto(
    @SerialName("platform_id") val platformId: String,
    val name: String,
    val status: String,
    @SerialName("checked_at") val checkedAt: String?,
    @SerialName("repair_kind") val repairKind: String,
)
