/*
 * Holds one decoded rate record, with kotlinx.serialization mapping the snake_case JSON keys onto
 * camelCase properties.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With the default Json configuration, only the last four fields may be left out of the input, and
 * they decode to null; every other key must be present, though the nullable ones may hold null.
 */
@Serializable
internal data class RateDto(
    val platform: String,
    val territory: String,
    val currency: String,
    @SerialName("effective_on") val effectiveOn: String,
    val basis: String,
    @SerialName("source_url") val sourceUrl: String?,
    val available: Boolean,
    val min: String?,
    val max: String?,
    @SerialName("unavailable_reason") val unavailableReason: String?,
    @SerialName("usage_kind") val usageKind: String? = null,
    @SerialName("usage_basis") val usageBasis: String? = null,
    val group: String? = null,
    @SerialName("availability_status") val availabilityStatus: String? = null,
)
