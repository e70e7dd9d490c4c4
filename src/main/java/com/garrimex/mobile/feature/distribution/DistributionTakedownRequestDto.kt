/*
 * Serializable takedown body holding only the reason and the confirmation flag.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DistributionTakedownRequestDto(
    val reason: String,
    @SerialName("consequence_confirmed")
    val consequenceConfirmed: Boolean,
)
