/*
 * Serializable wrapper whose items list carries the takedown records decoded from one payload.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
data class DistributionTakedownDataDto(
    val items: List<DistributionTakedownDto>,
)
