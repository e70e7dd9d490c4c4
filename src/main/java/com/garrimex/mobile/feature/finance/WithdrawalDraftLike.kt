/*
 * Lets code read amount, fee, expiry and note from either draft form.
 */
package com.garrimex.mobile.feature.finance

interface WithdrawalDraftLike {
    val amountMmk: Long
    val feeMmk: Long
    val expiresAt: String
    val note: String
        get() = ""
}
