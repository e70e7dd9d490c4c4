package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * DTO de historial de payouts. El backend devuelve snake_case.
 */
@Serializable
internal data class PayoutHistoryDto(
    @SerialName("public_id") val publicId: String,
    val reference: String?,
    val description: String?,
    val amount: String,
    val currency: String,
    val status: String,
    @SerialName("paid_at") val paidAt: String?,
    @SerialName("created_at") val createdAt: String,
    val method: String?,
)
