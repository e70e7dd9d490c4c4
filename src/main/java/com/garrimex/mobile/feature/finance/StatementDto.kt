/*
 * Holds one statement record decoded from JSON, with snake_case wire keys mapped onto these
 * property names.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Dates stay raw strings here, and amountMmk is a Long, so fractional amounts cannot be held.
 */
@Serializable
data class StatementDto(
    @SerialName("public_id") val publicId: String,
    val period: String,
    @SerialName("published_at") val publishedAt: String,
    @SerialName("amount_mmk") val amountMmk: Long,
    @SerialName("download_grant_available") val downloadGrantAvailable: Boolean,
)
