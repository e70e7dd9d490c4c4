/*
 * Serializable recipient record whose clientId maps to JSON key client_id; name, role and share
 * default to empty strings.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntakeRecipient(
    @SerialName("client_id") val clientId: String,
    val name: String = "",
    val role: String = "",
    val share: String = "",
)
