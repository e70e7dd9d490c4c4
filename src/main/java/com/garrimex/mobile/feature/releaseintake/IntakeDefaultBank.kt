/*
 * Holds a default bank's public id, name and masked account, read from snake_case JSON keys.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntakeDefaultBank(
    @SerialName("public_id") val publicId: String,
    @SerialName("bank_name") val bankName: String,
    @SerialName("masked_account") val maskedAccount: String,
)
