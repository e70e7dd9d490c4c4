/*
 * Describes one earnings entry with a title, rank and all-time clicks, mapped from JSON keys
 * through kotlinx.serialization.
 */
package com.garrimex.mobile.feature.finance

import com.garrimex.mobile.feature.growth.PromotionAllTimeClicks
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only publicUrl has a default, so decoding fails unless every other field is present in the
 * input.
 */
@Serializable
data class EarningsMuziclink(
    @SerialName("public_id") val id: String,
    val title: String,
    val rank: Int,
    @SerialName("all_time_clicks") val allTimeClicks: PromotionAllTimeClicks,
    @SerialName("public_url") val publicUrl: String? = null,
)
