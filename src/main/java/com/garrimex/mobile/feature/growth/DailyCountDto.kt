/*
 * Serializable wire form of a date and count pair.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.Serializable

@Serializable
internal data class DailyCountDto(val date: String, val count: Int)
