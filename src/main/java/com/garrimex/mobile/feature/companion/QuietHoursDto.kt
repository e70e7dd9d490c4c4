/*
 * Serializable quiet-hours window: an on/off flag plus start and end strings.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.Serializable

@Serializable
data class QuietHoursDto(
    val enabled: Boolean,
    val start: String,
    val end: String,
)
