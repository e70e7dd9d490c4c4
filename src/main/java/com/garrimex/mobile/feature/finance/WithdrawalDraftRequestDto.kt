/*
 * Request body for drafting a withdrawal, serialized with kotlinx.serialization, carrying the
 * amount under the "amount_mmk" key and an optional note.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Opting in is required because EncodeDefault belongs to the experimental kotlinx.serialization
 * API.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class WithdrawalDraftRequestDto(
    @SerialName("amount_mmk")
    val amountMmk: Long,
    // Omitted from the output whenever it is null.
    @EncodeDefault(EncodeDefault.Mode.NEVER)
    val note: String? = null,
)
