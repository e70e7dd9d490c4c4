/*
 * Serializable withdrawal confirmation carrying the same fields as WithdrawalConfirmation, read
 * from snake_case JSON keys.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Because note has a default, JSON without that key still decodes, while the other five fields
 * must be present.
 */
@Serializable data class WithdrawalConfirmationDto(@SerialName("public_id") val publicId: String, @SerialName("settlement_public_id") val settlementPublicId: String, val status: String, @SerialName("amount_mmk") val amountMmk: Long, @SerialName("fee_mmk") val feeMmk: Long, val note: String = "")
