/*
 * Serializable form of a ranking entry, with the same fields as MonthlyReportRanking.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Serialized keys public_id and usage_count fill publicId and usageCount.
 */
@Serializable
data class MonthlyReportRankingDto(
    val rank: Int,
    @SerialName("public_id") val publicId: String,
    val name: String,
    val meta: String,
    @SerialName("usage_count") val usageCount: Int,
    val currency: String,
    val percentage: Int
)
