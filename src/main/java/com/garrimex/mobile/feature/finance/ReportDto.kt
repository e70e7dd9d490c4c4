/*
 * Describes one report in its kotlinx.serialization form, where the JSON keys public_id and
 * amount_mmk map onto the camel-case properties publicId and amountMmk.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ReportDto(
    @SerialName("public_id")
    val publicId: String,
    val kind: String,
    val title: String,
    val period: String,
    @SerialName("amount_mmk")
    val amountMmk: Long,
)
