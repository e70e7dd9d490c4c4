/*
 * Groups a rights completion label, review note, track rows and an optional track id.
 */
package com.garrimex.mobile.feature.companion

data class ReleaseRightsSummary(
    val completionLabel: String,
    val reviewNote: String,
    val rows: List<RightsTrackRow>,
    val firstIncompleteTrackId: String?,
)
