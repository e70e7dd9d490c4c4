/*
 * Holds a payout summary for one period, decoded by kotlinx.serialization from snake_case JSON
 * keys.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Amounts are kept as strings, and a currency's total may be null.
 */
@Serializable
data class PayoutSummary(
    @SerialName("period_from") val periodFrom: String,
    @SerialName("period_to") val periodTo: String,
    @SerialName("date_basis") val dateBasis: String,
    @SerialName("totals_by_currency") val totalsByCurrency: Map<String, String?>,
    @SerialName("payout_count") val payoutCount: Int,
    @SerialName("unavailable_amount_count") val unavailableAmountCount: Int,
)
