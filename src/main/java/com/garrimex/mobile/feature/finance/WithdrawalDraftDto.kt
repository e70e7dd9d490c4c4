/*
 * Serializable withdrawal draft read from snake_case JSON keys; shares amounts, expiry and note
 * with WithdrawalDraft through WithdrawalDraftLike.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A payload without note still decodes, taking the constructor default.
 */
@Serializable
data class WithdrawalDraftDto(
    @SerialName("public_id") val publicId: String,
    @SerialName("amount_mmk") override val amountMmk: Long,
    @SerialName("fee_mmk") override val feeMmk: Long,
    @SerialName("selected_bank") val selectedBank: BankAccountDto,
    val estimate: String,
    @SerialName("expires_at") override val expiresAt: String,
    override val note: String = "",
) : WithdrawalDraftLike
