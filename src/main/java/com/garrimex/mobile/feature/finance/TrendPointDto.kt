/*
 * JSON form of a trend point; amount_mmk decodes into amountMmk as a Long.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TrendPointDto(
    val month: String,
    @SerialName("amount_mmk") val amountMmk: Long,
)
