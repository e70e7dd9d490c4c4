/*
 * Defines the serializable payment details nested inside IntakeReceipt.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the three fields has a default, so decoding needs each one.
 */
@Serializable
data class IntakeReceiptPayment(
    val mode: String,
    @SerialName("bank_name") val bankName: String,
    @SerialName("masked_account") val maskedAccount: String,
)
