/*
 * Serializable request that pairs a required integer revision with the same nullable setup text
 * fields.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
data class DistributionSetupRequestDto(
    val revision: Int,
    val title: String?,
    val title_mm: String?,
    val primary_artist_name: String?,
    val notes: String?,
)
