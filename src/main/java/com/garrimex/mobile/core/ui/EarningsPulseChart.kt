/*
 * Draws an earnings trend as a line chart on a Compose Canvas and provides helpers that prepare
 * its data. The composable draws guide lines, then the model's segments clipped at revealProgress,
 * then a ring on the selected point. Accessibility actions pass neighbouring indices to
 * onPointSelected instead of changing the selection themselves. finiteCoordinates turns amount
 * strings into vertical positions, formatPeriod builds a month-range label, and compareDecimals
 * orders decimal strings.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.CustomAccessibilityAction
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.customActions
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.format.DateFormatter
import com.garrimex.mobile.core.model.TrendPoint

@Composable
internal fun EarningsPulseChart(
    model: EarningsPulseChartModel,
    onPointSelected: (Int) -> Unit,
    modifier: Modifier = Modifier,
    chartHeight: Dp = 160.dp,
    revealProgress: Float = 1f,
) {
    val colors = MaterialTheme.colorScheme
    val primary = colors.primary
    val outline = colors.outlineVariant
    // A neighbour is kept only when selecting it yields a different model, so an action is offered
    // only when moving would change something.
    val previousPoint = model.selectPrevious().takeIf { it != model }
    val nextPoint = model.selectNext().takeIf { it != model }

    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(chartHeight)
            .semantics(mergeDescendants = true) {
                role = Role.Image
                contentDescription = model.semanticDescription
                customActions = buildList {
                    // The action passes the neighbour's selected index to the caller, and
                    // returning true marks the action as handled.
                    previousPoint?.selectedIndex?.let { index ->
                        add(CustomAccessibilityAction("Previous value") {
                            onPointSelected(index)
                            true
                        })
                    }
                    nextPoint?.selectedIndex?.let { index ->
                        add(CustomAccessibilityAction("Next value") {
                            onPointSelected(index)
                            true
                        })
                    }
                }
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Canvas(modifier = Modifier.fillMaxSize()) {
            // Guide lines sit at fixed fractions of the height: on a 160 px canvas they fall at y
            // = 32, 80 and 128.
            listOf(0.2f, 0.5f, 0.8f).forEach { ratio ->
                val y = size.height * ratio
                drawLine(
                    color = outline,
                    start = Offset(0f, y),
                    end = Offset(size.width, y),
                    strokeWidth = 1.dp.toPx(),
                )
            }

            // Segments are drawn only up to revealProgress; a segment crossing it is cut at the interpolated point.
            model.segments.forEach { segment ->
                segment.zipWithNext().forEach { (from, to) ->
                    if (from.x > revealProgress) return@forEach
                    // This is the fraction of the segment to draw. With from.x 0.2, to.x 0.6 and
                    // revealProgress 0.4 it is 0.2 / 0.4 = 0.5, so the line stops at x 0.4.
                    val endFraction = if (to.x <= revealProgress) {
                        1f
                    } else if (to.x == from.x) {
                        1f
                    } else {
                        ((revealProgress - from.x) / (to.x - from.x)).coerceIn(0f, 1f)
                    }
                    val visibleEndX = from.x + (to.x - from.x) * endFraction
                    // A missing start y is drawn at mid-height, and a missing end y keeps the line
                    // level with its start.
                    val fromY = from.y ?: 0.5f
                    val endY = fromY + ((to.y ?: fromY) - fromY) * endFraction
                    drawLine(
                        color = primary,
                        start = Offset(from.x * size.width, fromY * size.height),
                        end = Offset(visibleEndX * size.width, endY * size.height),
                        strokeWidth = 3.dp.toPx(),
                        cap = StrokeCap.Round,
                    )
                }
            }

            // The ring is skipped when the index is out of range or the point has no y.
            model.selectedIndex?.let { selected ->
                val point = model.points.getOrNull(selected)
                val y = point?.y
                if (point != null && y != null) {
                    drawCircle(
                        color = primary,
                        radius = 6.dp.toPx(),
                        center = Offset(point.x * size.width, y * size.height),
                        style = Stroke(width = 3.dp.toPx()),
                    )
                }
            }
        }
    }
}

// Maps amounts to vertical positions in 0..1, with the largest value at the top (0).
internal fun finiteCoordinates(amounts: List<String?>): List<Float?> {
    // Amounts are rescaled to the largest exponent found so all values share one scale before min
    // and max are taken, and null amounts stay null.
    val decimals = amounts.map { it?.let(CoordinateDecimal::parse) }
    val exponent = decimals.filterNotNull().maxOfOrNull(CoordinateDecimal::exponent) ?: 0
    val normalized = decimals.map { it?.scaledTo(exponent) }
    val values = normalized.filterNotNull()
    // With nothing to place, the result still has one null for each input.
    if (values.isEmpty()) return List(amounts.size) { null }
    val minimum = values.minOrNull() ?: 0f
    val maximum = values.maxOrNull() ?: minimum
    val range = maximum - minimum
    return normalized.map { value ->
        if (value == null) {
            null
        } else if (!range.isFinite() || range == 0f) {
            0.5f
        } else {
            (1f - ((value - minimum) / range)).coerceIn(0f, 1f)
        }
    }
}

internal fun formatPeriod(points: List<TrendPoint>): String {
    if (points.isEmpty()) return "No period"
    val first = points.first().month
    val last = points.last().month
    // A single month needs no range.
    if (first == last) return DateFormatter.formatMonth(first)
    val firstLabel = DateFormatter.formatMonth(first)
    val lastLabel = DateFormatter.formatMonth(last)
    // Within one year, the first label keeps only the text before its first space, or the whole
    // label if it has no space.
    return if (first.year == last.year) {
        "${firstLabel.substringBefore(' ')}–$lastLabel"
    } else {
        "$firstLabel–$lastLabel"
    }
}

internal fun compareDecimals(left: String, right: String): Int {
    val l = ComparableDecimal.parse(left)
    val r = ComparableDecimal.parse(right)
    // Opposite signs settle the order at once, with the negative side smaller.
    if (l.negative != r.negative) return if (l.negative) -1 else 1
    val magnitude = when {
        // More whole digits means a larger magnitude, and digit strings of equal length compare
        // correctly as text.
        l.whole.length != r.whole.length -> l.whole.length.compareTo(r.whole.length)
        l.whole != r.whole -> l.whole.compareTo(r.whole)
        else -> {
            // Fractions are right-padded with zeros to equal length, so '5' against '45' becomes
            // '50' against '45' and the first is larger.
            val scale = maxOf(l.fraction.length, r.fraction.length)
            l.fraction.padEnd(scale, '0').compareTo(r.fraction.padEnd(scale, '0'))
        }
    }
    // For negatives the larger magnitude is the smaller number, so the result is flipped.
    return if (l.negative) -magnitude else magnitude
}
