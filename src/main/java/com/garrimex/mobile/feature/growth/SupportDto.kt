/*
 * Serializable support record whose snake_case keys creator_id and created_at map to Kotlin
 * properties.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails when any key is missing.
 */
@Serializable internal data class SupportDto(val id: String, val source: String, @SerialName("creator_id") val creatorId: String, val status: String, @SerialName("created_at") val createdAt: String)
