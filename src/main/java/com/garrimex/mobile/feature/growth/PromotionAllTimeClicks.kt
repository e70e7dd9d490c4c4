/*
 * A serializable all-time click count whose init checks reject inconsistent fields by throwing,
 * including when the data comes from decoding.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PromotionAllTimeClicks(
    val count: Long? = null,
    val status: String = "unavailable",
    val coverage: String = "recorded_events",
    @SerialName("suppressed_below") val suppressedBelow: Int = 10,
) {
    init {
        require(status in setOf("available", "suppressed", "unavailable"))
        // Only the default coverage and a threshold of exactly 10 pass.
        require(coverage == "recorded_events" && suppressedBelow == 10)
        // A non-negative count is required when status is available, and null otherwise; for
        // example, suppressed with count 5 fails.
        require(
            when (status) {
                "available" -> count != null && count >= 0
                else -> count == null
            },
        )
    }
}
