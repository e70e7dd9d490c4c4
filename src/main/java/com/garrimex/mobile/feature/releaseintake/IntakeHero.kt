/*
 * Holds release, live-platform and stream counts plus an optional latest cover URL, decoded from
 * snake_case keys; a missing cover key decodes as null.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntakeHero(
    @SerialName("release_count")
    val releaseCount: Int,
    @SerialName("latest_cover_url")
    val latestCoverUrl: String? = null,
    @SerialName("live_platform_count")
    val livePlatformCount: Int,
    @SerialName("stream_count")
    val streamCount: Long,
)
