/*
 * Serializable earnings summary: a list of EarningsMuziclink items plus total clicks, status,
 * coverage and link counts, with SerialName mapping snake_case JSON keys onto properties.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EarningsMuziclinks(
    val items: List<EarningsMuziclink>,
    @SerialName("total_clicks") val totalClicks: Long?,
    @SerialName("total_status") val totalStatus: String,
    val coverage: String,
    @SerialName("owned_link_count") val ownedLinkCount: Int,
    @SerialName("live_link_count") val liveLinkCount: Int,
    @SerialName("unranked_count") val unrankedCount: Int,
)
