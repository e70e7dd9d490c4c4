/*
 * Holds serializable distribution settings. If the JSON omits a field, decoding falls back to All
 * reach, youtube_whitelist false and tiktok_copyright_management true.
 */
package com.garrimex.mobile.feature.releaseintake

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IntakeDistribution(
    val reach: IntakeReach = IntakeReach.All,
    @SerialName("youtube_whitelist") val youtubeWhitelist: Boolean = false,
    @SerialName("tiktok_copyright_management") val tiktokCopyrightManagement: Boolean = true,
)
