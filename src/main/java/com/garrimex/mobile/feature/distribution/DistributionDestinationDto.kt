package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

/**
 * One destination platform. The destinations list leaves out "selected"; a draft's
 * selected_destinations carry it.
 */
@Serializable
data class DistributionDestinationDto(
    val id: String,
    val name: String,
    val scope: String,
    val selected: Boolean = false,
)

/**
 * Wraps the destinations list under "items"; with no default, decoding fails if the key is absent.
 */
@Serializable
data class DistributionDestinationDataDto(
    val items: List<DistributionDestinationDto>,
)
