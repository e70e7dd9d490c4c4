package com.garrimex.mobile.feature.companion

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields optional — only non-null are sent.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class PreferencesUpdateRequest(
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("release_updates") val releaseUpdates: Boolean? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("money_updates") val moneyUpdates: Boolean? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val digest: String? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val channels: ChannelsUpdateDto? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) @SerialName("quiet_hours") val quietHours: QuietHoursDto? = null,
    @EncodeDefault(EncodeDefault.Mode.NEVER) val topics: Map<String, Boolean>? = null,
)
