/*
 * Carries preference flags, a digest string, channel and quiet-hour settings for
 * kotlinx.serialization, mapping snake_case JSON keys onto Kotlin properties.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when any key except topics is absent; a missing topics key decodes to an empty
 * map.
 */
@Serializable
data class PreferencesDto(
    @SerialName("release_updates") val releaseUpdates: Boolean,
    @SerialName("money_updates") val moneyUpdates: Boolean,
    @SerialName("security_alerts") val securityAlerts: Boolean,
    val digest: String,
    val channels: ChannelsDto,
    @SerialName("quiet_hours") val quietHours: QuietHoursDto,
    val topics: Map<String, Boolean> = emptyMap(),
)
