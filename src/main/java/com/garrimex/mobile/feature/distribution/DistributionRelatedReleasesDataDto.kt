/*
 * Serializable payload wrapping a list of related release DTOs.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
data class DistributionRelatedReleasesDataDto(
    val items: List<DistributionRelatedReleaseDto>,
)
