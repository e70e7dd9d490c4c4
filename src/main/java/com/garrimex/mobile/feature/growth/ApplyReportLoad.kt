/*
 * Fetches a report for one promotion and date range and, if the state epoch still matches the
 * operation's, stores it under the given key. It then clears that key's loading flag and sets or
 * clears its error flag.
 */
package com.garrimex.mobile.feature.growth

private suspend fun PromotionComponent.applyReportLoad(
    operation: PromotionState,
    id: String,
    range: ReportRange,
    key: ReportKey
) {
    val result = attempt(operation) { fetchReportChecked(id, range) }
    send {
        val current = mutable.value
        if (current.epoch == operation.epoch) {
            mutable.value = current.copy(
                reports = result.getOrNull()?.let { current.reports + (key to it) } ?: current.reports,
                reportLoading = current.reportLoading - key,
                reportErrors = if (result.isSuccess) {
                    current.reportErrors - key
                } else {
                    current.reportErrors + key
                },
            )
        }
    }
}
