/*
 * Holds one bank account record, decoded with kotlinx.serialization, where @SerialName maps
 * snake_case JSON keys onto these properties.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The first six properties have no default, so the decoder requires them under its default
 * settings. The rest fall back to their defaults when their key is absent, such as an empty holder
 * name or false for the can_* flags.
 */
@Serializable
data class BankAccountDto(
    @SerialName("public_id") val publicId: String,
    val label: String,
    val status: String,
    val primary: Boolean,
    @SerialName("hold_until") val holdUntil: String?,
    @SerialName("created_at") val createdAt: String,
    @SerialName("bank_name") val bankName: String? = null,
    @SerialName("display_name") val displayName: String? = null,
    @SerialName("holder_name") val holderName: String = "",
    @SerialName("masked_account") val maskedAccount: String? = null,
    val branch: String? = null,
    @SerialName("verified_at") val verifiedAt: String? = null,
    val archived: Boolean = false,
    @SerialName("can_set_primary") val canSetPrimary: Boolean = false,
    @SerialName("can_archive") val canArchive: Boolean = false,
    @SerialName("primary_blocking_reason") val primaryBlockingReason: String? = null,
    @SerialName("archive_blocking_reason") val archiveBlockingReason: String? = null,
)
