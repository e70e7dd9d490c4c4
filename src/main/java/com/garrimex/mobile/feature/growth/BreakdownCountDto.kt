package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

/**
 * Wire form of a BreakdownCount: a label (platform, referrer or country) and its count.
 */
@Serializable
internal data class BreakdownCountDto(val label: String, val count: Int)
