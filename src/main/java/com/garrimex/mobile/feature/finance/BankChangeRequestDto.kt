package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ─── DTOs ────────────────────────────────────────────────────────────────────

@Serializable
data class BankChangeRequestDto(
    @SerialName("public_id")     val publicId: String,
    @SerialName("request_kind")  val requestKind: String,
    val status: String,
    @SerialName("bank_name")     val bankName: String,
    @SerialName("masked_account") val maskedAccount: String,
    @SerialName("submitted_at")  val submittedAt: String,
    @SerialName("holder_name")   val holderName: String = "",
    val branch: String? = null,
    @SerialName("reviewed_at")   val reviewedAt: String? = null,
    @SerialName("can_cancel")    val canCancel: Boolean? = null,
)
