/*
 * App-side withdrawal draft: amounts, expiry and note, plus the chosen bank account item.
 */
package com.garrimex.mobile.feature.finance

data class WithdrawalDraft(
    val id: String,
    override val amountMmk: Long,
    override val feeMmk: Long,
    val selectedBank: BankAccountItem,
    val estimate: String,
    override val expiresAt: String,
    override val note: String = "",
) : WithdrawalDraftLike
