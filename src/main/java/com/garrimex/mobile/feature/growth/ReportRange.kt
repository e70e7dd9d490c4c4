/*
 * Holds an inclusive date range of at most 90 days as ISO date strings, checked when it is built.
 */
package com.garrimex.mobile.feature.growth

import kotlin.time.Clock
import kotlin.time.Duration.Companion.days
import kotlinx.datetime.LocalDate

data class ReportRange(
    val from: String,
    val to: String,
) {
    init {
        // Both ends are counted, so equal from and to give 1, and reversed dates give 0 or less
        // and fail.
        val days = LocalDate.parse(to).toEpochDays() - LocalDate.parse(from).toEpochDays() + 1
        require(days in 1..90)
    }

    companion object {
        fun recent(days: Int = 30): ReportRange {
            val to = Clock.System.now()
            // Going back days-1 makes the span, counting today, exactly days long; take(10) keeps
            // the UTC date part.
            val from = to - (days - 1).days
            return ReportRange(
                from = from.toString().take(10),
                to = to.toString().take(10),
            )
        }
    }
}
