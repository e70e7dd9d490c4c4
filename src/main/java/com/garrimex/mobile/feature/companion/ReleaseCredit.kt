/*
 * Serializable pairing of a credited name with its role string.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable
data class ReleaseCredit(
    val role: String,
    val name: String,
)
