/*
 * Serializable payout destination change with bank metadata; serialized keys public_id and
 * changed_at map onto id and changedAt.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PayoutDestinationChange(
    @SerialName("public_id") val id: String,
    @SerialName("changed_at") val changedAt: String,
    val status: String,
    val bank: PayoutBankMetadata,
)
