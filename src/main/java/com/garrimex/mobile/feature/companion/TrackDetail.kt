/*
 * Immutable track record linked to its release by releaseId; rights fields, duration and credits
 * default to zero, false, null or empty when omitted.
 */
package com.garrimex.mobile.feature.companion

data class TrackDetail(
    val id: String,
    val releaseId: String,
    val title: String,
    val position: Int,
    val status: ReleaseStatus,
    val artwork: SecureUrl?,
    val rightsTotalPercentage: Double = 0.0,
    val rightsReady: Boolean = false,
    val duration: String? = null,
    val credits: List<ReleaseCredit> = emptyList()
)
