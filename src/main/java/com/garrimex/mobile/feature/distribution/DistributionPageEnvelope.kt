/*
 * Generic serializable wrapper that pairs a payload of any type with paging metadata.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
data class DistributionPageEnvelope<T>(
    val data: T,
    val meta: DistributionPageMetaDto,
)
