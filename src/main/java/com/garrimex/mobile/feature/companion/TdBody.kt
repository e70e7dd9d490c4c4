/*
 * Maps platform ids, a baseline token and a confirmation flag to snake_case JSON keys.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The confirmation flag, acknowledged, is true unless a caller passes false.
 */
@Serializable internal data class TdBody(
    @SerialName("platform_ids") val platformIds: List<String>,
    @SerialName("live_baseline_token") val baseline: String,
    @SerialName("consequence_confirmed") val acknowledged: Boolean = true,
)
