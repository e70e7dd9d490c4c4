/*
 * Holds a pending finance request whose amount and recorded time may be null.
 */
package com.garrimex.mobile.feature.finance

data class PendingFinanceRequest(
    val id: String,
    val reference: String,
    val amount: String?,
    val recordedAt: String?,
    val confirmationReceipt: Boolean = false,
)
