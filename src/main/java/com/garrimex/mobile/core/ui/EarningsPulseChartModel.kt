/*
 * Builds an immutable chart model for one currency from monthly trend points. from() takes each
 * month's amount in that currency, spaces the points evenly along x, splits them into runs
 * separated by missing amounts, selects the latest point that has an amount and writes a text
 * trend summary. The selection methods return copies that only land on points with an amount. The
 * derived getters read that selection to build the spoken description.
 */
package com.garrimex.mobile.core.ui

import com.garrimex.mobile.core.format.DateFormatter
import com.garrimex.mobile.core.format.MoneyFormatter
import com.garrimex.mobile.core.model.Money
import com.garrimex.mobile.core.model.TrendPoint

internal data class EarningsPulseChartModel private constructor(
    val currency: String,
    val points: List<EarningsPulseChartPoint>,
    val segments: List<List<EarningsPulseChartPoint>>,
    val selectedIndex: Int?,
    val period: String,
    val trendSummary: String,
) {
    /**
     * The selected getters use getOrNull, so an out-of-range index gives null rather than
     * throwing.
     */
    val selectedExactAmount: String?
        get() = selectedIndex?.let(points::getOrNull)?.exactAmount

    val selectedMonth: String?
        get() = selectedIndex?.let(points::getOrNull)?.month?.let(DateFormatter::formatMonth)

    val selectedValue: String?
        get() = selectedExactAmount?.let { amount -> MoneyFormatter.format(Money(currency, amount)) }

    /**
     * True only when at least two points have an amount, since with fewer there is nothing to step
     * between.
     */
    val interactive: Boolean
        get() = points.count { it.exactAmount != null } > 1

    val semanticDescription: String
        get() = buildString {
            append("Earnings pulse. Period ")
            append(period)
            append(". Unit ")
            append(currency)
            append(". ")
            append(trendSummary)
            // Both values are non-null only when a point is selected and has an amount, so
            // otherwise the description ends after the trend summary.
            if (selectedMonth != null && selectedValue != null) {
                append(" Selected ")
                append(selectedMonth)
                append(", ")
                append(selectedValue)
                append('.')
            }
        }

    fun selectPrevious(): EarningsPulseChartModel = selectRelative(-1)

    fun selectNext(): EarningsPulseChartModel = selectRelative(1)

    fun select(index: Int): EarningsPulseChartModel {
        // An out-of-range index, or a point without an amount, returns this same instance
        // unchanged.
        val point = points.getOrNull(index) ?: return this
        return if (point.exactAmount == null) this else copy(selectedIndex = index)
    }

    /**
     * Scans outward from the current selection and skips points without an amount, returning this
     * when nothing is selected or no later candidate exists. With amounts at indices 0, 2 and 3
     * and index 2 selected, previous lands on 0 and next on 3.
     */
    private fun selectRelative(direction: Int): EarningsPulseChartModel {
        val current = selectedIndex ?: return this
        val next = if (direction < 0) {
            (current - 1 downTo 0).firstOrNull { index -> points[index].exactAmount != null }
        } else {
            (current + 1 until points.size).firstOrNull { index -> points[index].exactAmount != null }
        } ?: return this
        return copy(selectedIndex = next)
    }

    companion object {
        /**
         * Balance currencies come first, then revenue currencies in point order, and distinct
         * keeps the first occurrence of each.
         */
        fun availableCurrencies(
            balances: List<Money>,
            points: List<TrendPoint>,
        ): List<String> =
            (balances.map(Money::currency) + points.flatMap { point -> point.revenue.map { it.currency } }).distinct()

        fun from(points: List<TrendPoint>, currency: String): EarningsPulseChartModel {
            // A month with no revenue entry in this currency gets a null amount, which breaks the
            // line and blocks selection there.
            val exactAmounts = points.map { point ->
                point.revenue.firstOrNull { it.currency == currency }?.amount
            }
            val coordinates = finiteCoordinates(exactAmounts)
            // Five points give x values 0, 0.25, 0.5, 0.75 and 1, while a single point sits at
            // 0.5, which also avoids dividing by a lastIndex of zero.
            val chartPoints = points.mapIndexed { index, point ->
                EarningsPulseChartPoint(
                    sourceIndex = index,
                    month = point.month,
                    exactAmount = exactAmounts[index],
                    x = if (points.size <= 1) 0.5f else index.toFloat() / points.lastIndex,
                    y = coordinates[index],
                )
            }
            // Runs of consecutive points that have an amount; missing amounts break the line.
            val segments = buildList {
                var current = mutableListOf<EarningsPulseChartPoint>()
                chartPoints.forEach { point ->
                    if (point.exactAmount == null) {
                        if (current.isNotEmpty()) add(current.toList())
                        current = mutableListOf()
                    } else {
                        current += point
                    }
                }
                // Adds the final run, since no null amount follows it to trigger the add.
                if (current.isNotEmpty()) add(current.toList())
            }
            // indexOfLast gives -1 when no point has an amount, and takeIf turns that into a null
            // selection.
            val latest = chartPoints.indexOfLast { it.exactAmount != null }.takeIf { it >= 0 }
            val available = chartPoints.filter { it.exactAmount != null }
            val summary = when(available.size) {
                0 -> "No earnings data available."
                // The !! assertions here and below hold because available keeps only points with
                // non-null amounts.
                1 -> "One available point: ${MoneyFormatter.format(Money(currency, available.single().exactAmount!!))}."
                else -> {
                    val first = available.first().exactAmount!!
                    val last = available.last().exactAmount!!
                    // Only the first and last available amounts are compared, and compareTo(0)
                    // reduces the result to -1, 0 or 1.
                    val direction = when(compareDecimals(last, first).compareTo(0)) {
                        1 -> "Up"
                        -1 -> "Down"
                        else -> "No change"
                    }
                    "$direction from ${MoneyFormatter.format(Money(currency, first))} to ${MoneyFormatter.format(Money(currency, last))}."
                }
            }
            return EarningsPulseChartModel(
                currency = currency,
                points = chartPoints,
                segments = segments,
                selectedIndex = latest,
                period = formatPeriod(points),
                trendSummary = summary,
            )
        }
    }
}
