/*
 * Serializable form holding the same four string fields as DistributionRelatedRelease.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
data class DistributionRelatedReleaseDto(
    val id: String,
    val title: String,
    val role: String,
    val status: String
)
