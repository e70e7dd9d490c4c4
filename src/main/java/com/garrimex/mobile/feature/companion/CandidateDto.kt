/*
 * Decodes a takedown candidate from JSON with kotlinx.serialization and maps it, along with its
 * platform options, into a TakedownCandidate.
 */
package com.garrimex.mobile.feature.companion

import kotlin.time.Clock
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be missing from the payload and then become null; a missing releaseId,
 * title, baseline or platforms makes decoding fail.
 */
@Serializable
internal data class CandidateDto(
    @SerialName("release_public_id") val releaseId: String,
    val title: String,
    val artwork: SignedViewUrl? = null,
    @SerialName("release_type") val releaseType: String? = null,
    @SerialName("live_since") val liveSince: String? = null,
    @SerialName("live_baseline_token") val baseline: String,
    @SerialName("public_links_uncertain") val uncertain: Boolean? = null,
    val platforms: List<PlatformOptionDto>,
) {
    /**
     * Artwork is converted using the system time read at each call, so repeated calls can differ;
     * platforms keep their list order.
     */
    fun domain(): TakedownCandidate = TakedownCandidate(
        releaseId = releaseId, title = title,
        artwork = artwork?.toDomain(Clock.System.now(), UrlPurpose.ReleaseArtwork),
        releaseType = releaseType, liveSince = liveSince, baseline = baseline,
        publicLinksUncertain = uncertain, platforms = platforms.map { it.domain() },
    )
}
