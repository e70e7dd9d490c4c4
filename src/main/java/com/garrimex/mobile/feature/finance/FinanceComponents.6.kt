package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.DarkStudioPalette

@Composable
private fun financeToolsRowContent(icon: androidx.compose.ui.graphics.vector.ImageVector, active: Boolean, label: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 12.dp)
    ) {
        Icon(
            icon,
            contentDescription = null,
            tint = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(20.dp)
        )
        Text(
            label,
            color = if (active) MaterialTheme.colorScheme.primary else DarkStudioPalette.primaryText
        )
    }
}

@Composable
private fun EarningsSparkline(points: List<TrendPoint>) {
    val primary = MaterialTheme.colorScheme.primary
    val lighter = MaterialTheme.colorScheme.primaryContainer
    Canvas(modifier = Modifier.fillMaxWidth().height(86.dp)) {
        if (points.size < 2) return@Canvas
        val values = points.map { it.amountMmk }
        val min = values.minOrNull() ?: 0L
        val range = ((values.maxOrNull() ?: min) - min).takeIf { it > 0 } ?: 1L
        val lastIndex = points.lastIndex
        val coords = values.mapIndexed { index, value ->
            val x = if (lastIndex == 0) size.width else size.width * index / lastIndex.toFloat()
            val y = size.height - (((value - min).toFloat() / range.toFloat()) * (size.height * 0.72f) + size.height * 0.14f)
            Offset(x, y)
        }
        val baseline = size.height - 8f
        for (i in 0 until coords.lastIndex) {
            drawLine(
                color = lighter,
                start = coords[i].copy(y = baseline),
                end = coords[i + 1].copy(y = baseline),
                strokeWidth = 8f,
                cap = StrokeCap.Round
            )
            drawLine(
                color = primary,
                start = coords[i],
                end = coords[i + 1],
                strokeWidth = 5f,
                cap = StrokeCap.Round
            )
        }
        drawCircle(color = primary, radius = 6f, center = coords.last())
    }
}

internal fun String.toMonthAbbrev(): String = when (this) {
    "01" -> ""
    "02" -> ""
    "03" -> ""
    "04" -> ""
    "05" -> "May"
    "06" -> ""
    "07" -> ""
    "08" -> ""
    "09" -> ""
    "10" -> ""
    "11" -> ""
    "12" -> "Dec"
    else -> this
}

private fun String.monthNumberPart(): String = split(*charArrayOf()).getOrNull(1) ?: takeLast(2)

internal fun String.toApprovedMonthLabel(): String = "${monthNumberPart().toMonthAbbrev()} ${take(4)}"

fun List<TrendPoint>.approvedTrendMonthLabels(): List<String> = takeLast(6)
    .map { it.month.monthNumberPart().toMonthAbbrev() }
    .distinct()

private fun Int.toTwoDigitMonth(): String {
    return toString().padStart(2, '0')
}

// Rounds to hundredths of a million; the whole part is grouped by thousands and
// the fraction drops trailing zeros.
internal fun Long.toCalendarMillionsLabel(): String {
    val hundredths = (this + 5_000L) / 10_000L
    val wholePart = (hundredths / 100L).toString()
        .reversed()
        .chunked(3)
        .joinToString(",")
        .reversed()
    val fraction = (hundredths % 100L).toString().padStart(2, '0').trimEnd('0')
    return if (fraction.isEmpty()) wholePart else "$wholePart.$fraction"
}

fun String.toStatementPublishedLabel(): String {
    val parts = substringBefore('T').split(*charArrayOf())
    if (parts.size < 2) return this
    val year = parts[0]
    val month = parts[1].toMonthAbbrev()
    val day = parts.getOrNull(2)?.toIntOrNull()
    return if (day == null) "$month $year" else "$day $month $year"
}

private fun String.toEndingLabel(kind: String): String {
    val suffix = substringAfter('_', this).filter { it.isLetterOrDigit() }
    val numericTail = suffix.takeLastWhile { it.isDigit() }
    val last4 = numericTail.takeLast(4).ifBlank { suffix.takeLast(4) }
    return "$kind ending ${last4.padStart(4, '0')}"
}

internal fun List<RoyaltyLedgerItem>.toRightsLayerVisibleMeta(): String {
    val periods = map { it.period }.distinct().sorted()
    val statementLabel = when {
        periods.isEmpty() -> "Period unavailable"
        periods.size == 1 -> "Period ${periods.single().toApprovedMonthLabel()}"
        else -> "Periods ${periods.first().toApprovedMonthLabel()}${periods.last().toApprovedMonthLabel()}"
    }
    val trackCount = map { it.trackId }.distinct().size
    return "$statementLabel$trackCount ${if (trackCount == 1) "track" else "tracks"}"
}
