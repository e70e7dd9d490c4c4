/*
 * Carries one royalty ledger entry decoded by kotlinx.serialization, mapping snake_case JSON keys
 * onto properties.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Platform and currency may be absent from the input; every other field is required.
 */
@Serializable
data class RoyaltyLedgerDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("release_public_id") val releasePublicId: String,
    @SerialName("track_public_id") val trackPublicId: String,
    val platform: String = "",
    val currency: String = "",
    val period: String,
    @SerialName("rights_layer") val rightsLayer: String,
    @SerialName("amount_mmk") val amountMmk: Long,
)
