/*
 * Holds one platform's delivery record for a release, decoded from JSON with
 * kotlinx.serialization; dates stay unparsed strings.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The four fields without defaults must appear in the JSON or decoding fails; the nullable ones
 * default to null when their keys are missing.
 */
@Serializable
data class PlatformDelivery(
    @SerialName("release_row_id") val releaseRowId: String,
    @SerialName("platform_id") val platformId: String,
    val name: String,
    val status: String,
    @SerialName("live_on") val liveOn: String? = null,
    @SerialName("decision_status") val decisionStatus: String? = null,
    @SerialName("requested_at") val requestedAt: String? = null,
    @SerialName("reviewed_at") val reviewedAt: String? = null,
    @SerialName("completed_on") val completedOn: String? = null,
)
