/*
 * Serializable payout status and reason, with total and reconciled left null when absent.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.Serializable

@Serializable
data class PayoutBreakdown(
    val status: String,
    val reason: String,
    val total: String? = null,
    val reconciled: Boolean? = null,
)
