package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Body holding only `{account_number}`. */
@Serializable
class BankRevealDto(
    @SerialName("account_number") val accountNumber: String,
) {
    /** Never prints the account number. */
    override fun toString(): String = "BankRevealDto(redacted)"
}
