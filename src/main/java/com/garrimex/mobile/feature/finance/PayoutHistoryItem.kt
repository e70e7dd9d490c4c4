package com.garrimex.mobile.feature.finance

/**
 * Item de historial de payouts para la UI.
 */
data class PayoutHistoryItem(
    val id: String,
    val reference: String?,
    val description: String?,
    val amount: String,
    val currency: String,
    val status: String,
    val paidAt: String?,
    val createdAt: String,
    val method: String?,
)
