/*
 * Decodes one payout record from snake_case JSON keys into Kotlin properties, keeping the amount,
 * status and timestamps as raw strings.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only payee, currentPayee and breakdown have defaults and may be absent; with default Json
 * settings, other keys must appear, though nullable ones may be null.
 */
@Serializable
data class FinancePayout(
    @SerialName("public_id") val id: String,
    val reference: String?,
    val status: String,
    val amount: String?,
    @SerialName("amount_status") val amountStatus: String,
    val currency: String,
    @SerialName("recorded_at") val recordedAt: String,
    @SerialName("paid_at") val paidAt: String?,
    @SerialName("date_basis") val dateBasis: String,
    val method: String?,
    val bank: PayoutBankMetadata?,
    @SerialName("bank_metadata_basis") val bankMetadataBasis: String?,
    val payee: PayoutPayee? = null,
    @SerialName("current_payee") val currentPayee: PayoutPayee? = null,
    val breakdown: PayoutBreakdown? = null
)
