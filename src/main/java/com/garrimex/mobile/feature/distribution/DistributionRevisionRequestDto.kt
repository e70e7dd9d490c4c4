/*
 * Serialized request body holding only a revision number.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
data class DistributionRevisionRequestDto(
    val revision: Int,
)
