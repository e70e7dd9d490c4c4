/*
 * Serializable request body for adding a bank account, written under the snake_case keys given by
 * SerialName.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Opt-in covers experimental EncodeDefault, whose NEVER mode omits branch_id and proposed_branch
 * from the JSON while they stay null.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
class BankAddRequestDto(
    @SerialName("bank_name") val bankName: String,
    @SerialName("account_holder_name") val accountHolderName: String,
    @SerialName("account_nric") val accountNric: String,
    @SerialName("account_number") val accountNumber: String,
    val note: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("branch_id") val branchId: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("proposed_branch") val branch: String? = null,
) {
    /**
     * Fixed text keeps holder names, NRIC and account numbers out of printed output.
     */
    override fun toString(): String = "BankAddRequestDto(redacted)"
}
