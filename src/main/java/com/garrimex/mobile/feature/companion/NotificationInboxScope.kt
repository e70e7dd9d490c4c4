/*
 * Carries an inbox category, a timezone and date bounds as JSON, mapping snake_case keys onto the
 * Kotlin properties.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without category, timezone, until_at or today; window_days and from_at may be
 * left out and then default to null.
 */
@Serializable
data class NotificationInboxScope(
    val category: String,
    @SerialName("window_days") val windowDays: Int? = null,
    val timezone: String,
    @SerialName("from_at") val fromAt: String? = null,
    @SerialName("until_at") val untilAt: String,
    val today: String,
)
