/*
 * Internal serializable body holding only revision and title.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.Serializable

@Serializable
internal data class DistributionTrackRequestDto(
    val revision: Int,
    val title: String,
)
