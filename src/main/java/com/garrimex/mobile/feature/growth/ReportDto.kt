/*
 * Holds one report decoded from JSON via kotlinx.serialization: totals, a from/to span and per-day
 * and per-category count lists in nested DTOs.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so every key must be present; four snake_case keys are renamed.
 */
@Serializable
internal data class ReportDto(
    val id: String,
    val title: String,
    val from: String,
    val to: String,
    val total: Int,
    @SerialName("click_total") val clickTotal: Int,
    @SerialName("suppressed_below") val suppressedBelow: Int,
    @SerialName("device_classes") val deviceClasses: List<DeviceCountDto>,
    val days: List<DailyCountDto>,
    @SerialName("click_days") val clickDays: List<DailyCountDto>,
    @SerialName("platform_clicks") val platformClicks: List<BreakdownCountDto>,
    val referrers: List<BreakdownCountDto>,
    val countries: List<BreakdownCountDto>,
)
