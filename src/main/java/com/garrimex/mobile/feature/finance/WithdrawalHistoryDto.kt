/*
 * One past withdrawal decoded from JSON, mapping snake_case keys to properties and nesting the
 * payout bank summary.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With default Json settings, confirmedAt has no default value, so its key must be present even
 * when its value is null.
 */
@Serializable
data class WithdrawalHistoryDto(
    @SerialName("public_id")
    val publicId: String,
    @SerialName("amount_mmk")
    val amountMmk: Long,
    @SerialName("fee_mmk")
    val feeMmk: Long,
    val status: String,
    @SerialName("created_at")
    val createdAt: String,
    @SerialName("confirmed_at")
    val confirmedAt: String?,
    @SerialName("payout_bank")
    val payoutBank: WithdrawalBankSummaryDto,
)
