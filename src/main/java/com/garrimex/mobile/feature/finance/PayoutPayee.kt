/*
 * A serializable payee record whose fields all default to null, so keys missing from decoded input
 * leave them null.
 */
package com.garrimex.mobile.feature.finance

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The four masked fields use snake_case keys through SerialName, while the other fields use their
 * property names as keys.
 */
@Serializable
data class PayoutPayee(
    val name: String? = null,
    @SerialName("masked_id") val maskedId: String? = null,
    @SerialName("masked_nrc") val maskedNrc: String? = null,
    @SerialName("masked_phone") val maskedPhone: String? = null,
    @SerialName("masked_email") val maskedEmail: String? = null,
    val status: String? = null,
    val basis: String? = null,
)
