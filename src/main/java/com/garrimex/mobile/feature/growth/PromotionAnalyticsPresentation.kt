/*
 * Turns a PromotionReport into display text: trend intervals that group daily visits and clicks, a
 * period label, a readable range and a peak summary. Report dates are ISO strings parsed with
 * LocalDate, and every range label drops the year and month where both ends share them.
 */
package com.garrimex.mobile.feature.growth

import kotlinx.datetime.LocalDate

internal fun promotionTrendIntervals(
    report: PromotionReport,
    maxIntervals: Int = 7
): List<PromotionTrendInterval> {
    require(maxIntervals > 0)

    val visitDays = report.days
    if (visitDays.isEmpty()) return emptyList()

    // The interval count never exceeds the day count, so no interval is empty.
    val intervalCount = minOf(visitDays.size, maxIntervals)
    // If a date appears twice, the last entry wins, and clicks on dates missing from days are
    // ignored.
    val clicksByDate = report.clickDays.associateBy { it.date }
    return List(intervalCount) { intervalIndex ->
        // Each day falls into the interval given by scaling its index down to the interval count.
        val sourceDays = visitDays.filterIndexed { index, _ -> index * intervalCount / visitDays.size == intervalIndex }
        val from = sourceDays.first().date
        val to = sourceDays.last().date
        PromotionTrendInterval(
            from = from,
            to = to,
            visits = sourceDays.sumOf { it.count },
            clicks = sourceDays.sumOf { clicksByDate[it.date]?.count ?: 0 },
            label = readableAnalyticsRange(from, to)
        )
    }
}

internal fun promotionAnalyticsPeriodLabel(
    report: PromotionReport
): String {
    // The count includes both ends, so a report where from equals to gives 1.
    val days = LocalDate.parse(report.to).toEpochDays() - LocalDate.parse(report.from).toEpochDays() + 1L
    return if (days == 1L) "1 day" else "Last $days days"
}

internal fun promotionAnalyticsReadableRange(
    report: PromotionReport
): String = readableAnalyticsRange(report.from, report.to)

internal fun promotionTrendSummary(report: PromotionReport): String {
    // On a tie the first day with the highest count wins, and a peak of zero counts as no peak.
    val peakVisitDay = report.days.maxByOrNull { it.count }?.takeIf { it.count > 0 }
    val peakClickDay = report.clickDays.maxByOrNull { it.count }?.takeIf { it.count > 0 }
    if (peakVisitDay == null && peakClickDay == null) return "No reportable visits or clicks in this period."
    if (peakVisitDay == null) return "Clicks peaked on ${peakClickDay!!.date.readableAnalyticsDate()}; no reportable visits."
    if (peakClickDay == null) return "Visits peaked on ${peakVisitDay.date.readableAnalyticsDate()}; no reportable clicks."
    if (peakVisitDay.date == peakClickDay.date) return "Visits and clicks peaked on ${peakVisitDay.date.readableAnalyticsDate()}."
    return "Visits peaked on ${peakVisitDay.date.readableAnalyticsDate()}; clicks peaked on ${peakClickDay.date.readableAnalyticsDate()}."
}

private fun readableAnalyticsRange(from: String, to: String): String {
    val start = LocalDate.parse(from)
    val end = LocalDate.parse(to)
    return when {
        start == end -> from.readableAnalyticsDate()
        // Within one month only the days vary, as in "3–9 Mar".
        start.year == end.year && start.month == end.month -> "${start.day}–${end.day} ${analyticsMonth(end.month.ordinal + 1)}"
        start.year == end.year -> "${from.readableAnalyticsDate()}–${to.readableAnalyticsDate()}"
        else -> "${from.readableAnalyticsDate()} ${start.year}–${to.readableAnalyticsDate()} ${end.year}"
    }
}

private fun String.readableAnalyticsDate(): String {
    val date = LocalDate.parse(this)
    return "${date.day} ${analyticsMonth(date.month.ordinal + 1)}"
}

private fun analyticsMonth(number: Int): String {
    val names = listOf(
        "Jan", "Feb", "Mar", "Apr", "May", "Jun",
        "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    )
    // The number is the month ordinal plus one, so it falls in 1–12.
    return names[number - 1]
}
