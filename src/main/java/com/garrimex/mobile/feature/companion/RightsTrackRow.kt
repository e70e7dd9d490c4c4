/*
 * One display-ready track row in the rights summary, filled in by rightsSummary.
 */
package com.garrimex.mobile.feature.companion

data class RightsTrackRow(
    val id: String,
    val title: String,
    val position: Int,
    val percentageLabel: String,
    val statusLabel: String,
    val ready: Boolean,
    val artwork: SecureUrl?,
)
