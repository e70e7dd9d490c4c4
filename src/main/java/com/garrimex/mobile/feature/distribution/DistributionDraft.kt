/*
 * Holds one distribution draft as an immutable value: its release setup, cover, tracks,
 * destinations and readiness blockers, alongside its revision, status and edit flag.
 */
package com.garrimex.mobile.feature.distribution

/**
 * Only id, revision, status, editable and setup are required; every other field defaults to empty,
 * false or null.
 */
data class DistributionDraft(
    val id: String,
    val revision: Int,
    val status: String,
    val editable: Boolean,
    val setup: ReleaseSetupInput,
    val cover: DistributionCover = DistributionCover(),
    val tracks: List<DistributionTrack> = emptyList(),
    val rightsReady: Boolean = false,
    val selectedDestinations: List<DistributionDestination> = emptyList(),
    val readinessBlockers: List<DistributionReadinessBlocker> = emptyList(),
    val latestReviewNote: String? = null,
    val updatedAt: String = ""
)
