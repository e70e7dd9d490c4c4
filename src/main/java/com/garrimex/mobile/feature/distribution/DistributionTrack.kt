/*
 * Describes one track's position, title, state strings and rights readiness.
 */
package com.garrimex.mobile.feature.distribution

data class DistributionTrack(
    val id: String,
    val position: Int,
    val title: String,
    val masterState: String,
    val karaokeState: String,
    val rightsReady: Boolean,
    val rights: List<RightsLayerInput> = emptyList(),
)
