/*
 * Describes one release offered for takedown, with optional display details, a baseline string and
 * its platform options.
 */
package com.garrimex.mobile.feature.companion

data class TakedownCandidate(
    val releaseId: String,
    val title: String,
    val artwork: SecureUrl?,
    val releaseType: String?,
    val liveSince: String?,
    val baseline: String,
    val publicLinksUncertain: Boolean?,
    val platforms: List<TakedownPlatformOption>,
)
