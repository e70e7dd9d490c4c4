/*
 * Serializable payout bank record whose public_id, holder_name and masked_account JSON keys map
 * onto camel-case properties.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PayoutBankMetadata(
    @SerialName("public_id")
    val id: String,
    val name: String,
    @SerialName("holder_name")
    val holderName: String,
    @SerialName("masked_account")
    val maskedAccount: String,
    val archived: Boolean,
)
