/*
 * Serializable request body with an optional phone and address, both null by default.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable
data class ContactUpdateRequest(
    val phone: String? = null,
    val address: String? = null,
)
