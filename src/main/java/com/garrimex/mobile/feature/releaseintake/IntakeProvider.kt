/*
 * Serializable record; the Boolean is keyed requires_nric in JSON, and name is keyed by its own
 * name.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable data class IntakeProvider(
    val name: String,
    @SerialName("requires_nric") val requiresNric: Boolean,
)
