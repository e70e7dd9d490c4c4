/*
 * Immutable track model: callers must supply id, title, position, status and artwork, while the
 * other fields default to zero, false, null or empty.
 */
package com.garrimex.mobile.feature.companion

/**
 * The artwork field is nullable but has no default, so it must be passed even when null.
 */
public data class TrackCard(
    val id: String,
    val title: String,
    val position: Int,
    val status: ReleaseStatus,
    val artwork: SecureUrl?,
    val rightsTotalPercentage: Double = 0.0,
    val rightsReady: Boolean = false,
    val duration: String? = null,
    val credits: List<ReleaseCredit> = emptyList(),
)
