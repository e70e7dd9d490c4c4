/*
 * Generic wrapper pairing a decoded payload with its response metadata.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable internal data class DistributionEnvelope<T>(
    val data: T,
    val meta: DistributionMetaDto,
)
