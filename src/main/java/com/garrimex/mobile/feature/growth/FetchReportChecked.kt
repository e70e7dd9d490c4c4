/*
 * Fetches a report and throws IllegalArgumentException for any response whose id, from or to
 * differs from the request.
 */
package com.garrimex.mobile.feature.growth

internal suspend fun PromotionComponent.fetchReportChecked(
    id: String,
    range: ReportRange
): PromotionReport {
    val report = fetchReport(id, range.from, range.to)
    require(report.id == id && report.from == range.from && report.to == range.to)
    return report
}
