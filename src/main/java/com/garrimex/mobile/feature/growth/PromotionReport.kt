/*
 * Carries a report's totals, device and daily counts, and click counts by day, platform, referrer
 * and country.
 */
package com.garrimex.mobile.feature.growth

data class PromotionReport(
    val id: String,
    val from: String,
    val to: String,
    val total: Int,
    val suppressedBelow: Int,
    val deviceClasses: List<DeviceCount>,
    val days: List<DailyCount>,
    val clickTotal: Int = 0,
    val clickDays: List<DailyCount> = emptyList(),
    val platformClicks: List<BreakdownCount> = emptyList(),
    val referrers: List<BreakdownCount> = emptyList(),
    val countries: List<BreakdownCount> = emptyList(),
    val title: String = "",
) {
    /**
     * Most-clicked platform label, taking the first on ties; null when there are none or the top
     * one is "Unknown", with no fallback to the next.
     */
    val topDestination: String?
        get() = platformClicks.maxByOrNull { it.count }?.label.takeIf { it != null && it != "Unknown" }
}
