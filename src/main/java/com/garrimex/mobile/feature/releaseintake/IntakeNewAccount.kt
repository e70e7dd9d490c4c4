/*
 * Holds bank account details for serialization, with snake_case JSON keys mapped to camelCase
 * properties.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills in any missing key: bankName becomes KBZ Pay and
 * the rest become empty strings.
 */
@Serializable
data class IntakeNewAccount(
    @SerialName("bank_name") val bankName: String = "KBZ Pay",
    @SerialName("account_holder_name") val accountHolderName: String = "",
    @SerialName("account_number") val accountNumber: String = "",
    @SerialName("account_nric") val accountNric: String = "",
)
