/*
 * Holds three required boolean channel flags for kotlinx.serialization; JSON key in_app maps to
 * inApp.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ChannelsDto(
    @SerialName("in_app") val inApp: Boolean,
    val push: Boolean,
    val email: Boolean,
)
