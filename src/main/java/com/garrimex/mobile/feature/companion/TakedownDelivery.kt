/*
 * Holds one takedown delivery record decoded with kotlinx.serialization, mapping the payload's
 * snake_case keys onto Kotlin properties.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only the three timestamps have defaults, so they alone may be left out of the payload when
 * decoding.
 */
@Serializable
data class TakedownDelivery(
    @SerialName("release_row_id") val releaseRowId: String,
    @SerialName("platform_id") val platformId: String,
    val name: String?,
    @SerialName("decision_status") val decision: String,
    @SerialName("delivery_status") val delivery: String,
    @SerialName("requested_at") val requestedAt: String? = null,
    @SerialName("reviewed_at") val reviewedAt: String? = null,
    @SerialName("completed_on") val completedOn: String? = null,
)
