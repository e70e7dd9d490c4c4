/*
 * Carries one serializable page of artist results and whether more pages follow.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.Serializable

@Serializable
data class IntakeArtistPage(
    val items: List<IntakeArtistResult>,
    val page: Int,
    val hasNextPage: Boolean,
)
