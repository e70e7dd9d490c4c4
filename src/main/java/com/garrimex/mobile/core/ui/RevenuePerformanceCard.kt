/*
 * Draws a revenue card with one bar per month for the chosen currency, a currency picker and a
 * summary line for the selected month. The function resolves the currency first and then builds an
 * EarningsPulseChartModel from the points. Each column reads its exact amount, compact label, bar
 * height and selection state from that model. A tap reports only the column index through onPoint
 * and a currency button calls onCurrency, so the caller owns both selections and passes them back
 * as selected and selectedPoint. compactRevenueDecimal shortens the per-bar amount labels.
 */
package com.garrimex.mobile.core.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.format.MoneyFormatter
import com.garrimex.mobile.core.model.Money
import com.garrimex.mobile.core.model.TrendPoint
import com.garrimex.mobile.core.model.chartRevenue
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

/**
 * A glass monthly bar strip with tap-to-inspect values, a gold finish on the
 * selected month and a current-month label.
 *
 * [currentMonth] defaults to the device's current month (yyyy-MM) and is only
 * compared against the months of the points.
 */
@Composable
fun RevenuePerformanceCard(
    points: List<TrendPoint>,
    currencies: List<String>,
    selected: String?,
    selectedPoint: Int?,
    onCurrency: (String) -> Unit,
    onPoint: (Int) -> Unit,
    available: Boolean = true,
    currentMonth: String = Clock.System
        .now()
        .toLocalDateTime(TimeZone.currentSystemDefault())
        .date
        .toString()
        .take(7),
) {
    val strings = LocalMeloStrings.current
    StudioCard {
        // Falls back to the first currency when selected is null or not in the list. It becomes
        // null only for an empty list, which leads to the unavailable message below.
        val klass = selected?.takeIf { it in currencies } ?: currencies.firstOrNull()
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                meloText(MeloText.RevenuePerformance6Months),
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.titleMedium,
            )
            // A single currency is shown as a plain label, and the button row further down appears
            // only when there are two or more.
            if (currencies.size == 1) Text(
                klass.orEmpty(),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        if (!available || klass == null) {
            Text(
                strings.get(MeloText.FinanceUnavailable),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Leaves the card's content lambda early, so the picker, bars and summary are not
            // drawn.
            return@StudioCard
        }

        if (currencies.size > 1) Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            verticalAlignment = Alignment.Top,
        ) {
            for (currency in currencies) TextButton(onClick = { onCurrency(currency) }) {
                Text(currency, color = if (currency == klass) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }

        // Revenue is mapped through chartRevenue before the model is built. A null selectedPoint
        // keeps the unselected base model.
        val model = EarningsPulseChartModel.from(
            points.map { it.copy(revenue = it.chartRevenue()) },
            klass,
        ).let { base -> selectedPoint?.let(base::select) ?: base }
        Row(
            modifier = Modifier.fillMaxWidth().height(180.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Bottom,
        ) {
            model.points.forEachIndexed { index, point ->
                val exact = point.exactAmount
                // Compares yyyy-MM prefixes. The default currentMonth is the ISO date string cut
                // to seven characters, so "2024-03-15" gives "2024-03".
                val current = point.month.toString().take(7) == currentMonth.take(7)
                // Months without an exact amount are not clickable and cannot be selected. The
                // current month gets a fixed test tag instead of its index tag.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .heightIn(min = 48.dp)
                        .clickable(enabled = exact != null) { onPoint(index) }
                        .testTag(if (current) "revenue-current-month" else "revenue-month-$index")
                        .semantics {
                            this.selected = model.selectedIndex == index
                            this.role = Role.Button
                            // The spoken text is the localized month, then the formatted amount or
                            // the no-income text, then ", current month" when it applies.
                            val amount = exact?.let { MoneyFormatter.format(Money(klass, it)) }
                                ?: strings.get(MeloText.NoReportedIncome)
                            this.contentDescription =
                                "${strings.month(point.month.toString().take(7))}: $amount" +
                                if (current) ", current month" else ""
                        },
                    verticalArrangement = Arrangement.spacedBy(7.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // The Burmese locale shows Myanmar digits.
                    val compact = exact?.let { compactRevenueDecimal(it) }?.let { text ->
                        if (strings.locale == "my") {
                            // Each ASCII digit indexes the ten-character table by its offset from
                            // '0'. Other characters, such as '.', 'K', 'M' and the minus, pass
                            // through unchanged.
                            text.map { if (it in '0'..'9') "\u1040\u1041\u1042\u1043\u1044\u1045\u1046\u1047\u1048\u1049"[it - '0'] else it }
                                .joinToString("")
                        } else {
                            text
                        }
                    }
                    Text(
                        compact ?: "—",
                        style = MaterialTheme.typography.labelSmall,
                        maxLines = 1,
                    )
                    val shape = RoundedCornerShape(topStart = 7.dp, topEnd = 7.dp)
                    // A null y, a null amount, or an amount with no nonzero digit gives a 2dp
                    // stub. Otherwise the height is 12 + (1 − y)·100 dp with y clamped to 0..1, so
                    // y = 0.25 gives 87dp and y = 0 gives 112dp.
                    val barHeight = if (point.y == null || exact?.none { it in '1'..'9' } != false) 2.dp
                        else (12 + (1f - point.y).coerceIn(0f, 1f) * 100).dp
                    Box(
                        modifier = Modifier
                            .testTag("revenue-bar-$index")
                            .widthIn(max = 36.dp)
                            .fillMaxWidth()
                            .height(barHeight)
                            .then(
                                if (model.selectedIndex == index) {
                                    // Only the selected column gets the gold gradient and
                                    // reflection. Every other bar uses the glass control style.
                                    Modifier.background(DarkStudioPalette.goldGradient, shape).meloGoldReflection(shape)
                                } else {
                                    Modifier.meloGlass(shape = shape, kind = MeloGlassKind.Control)
                                },
                            ),
                    )
                    // Adds one to the zero-based enum ordinal to get the month number 1..12 that
                    // monthName expects.
                    Text(
                        strings.monthName(point.month.month.ordinal + 1, short = true),
                        style = MaterialTheme.typography.labelSmall,
                        color = if (current) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
            }
        }

        // getOrNull makes an index outside the points fall back to the no-income text instead of
        // throwing.
        Text(
            model.selectedIndex?.let(model.points::getOrNull)?.let {
                "${strings.month(it.month.toString().take(7))} · ${model.selectedValue}"
            } ?: strings.get(MeloText.NoReportedIncome),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/// Compacts a decimal amount to K/M notation with at most one decimal digit,
/// e.g. "1234567" -> "1.2M"; amounts under 1000 keep their whole part.
private fun compactRevenueDecimal(value: String): String {
    // Drops the sign, the fractional part and leading zeros, and an empty result becomes "0". For
    // example, "-0001050.75" gives "1050".
    val whole = value.removePrefix("-").substringBefore('.').trimStart('0').ifEmpty { "0" }
    // Negative amounts are marked with a typographic minus, not the hyphen the input is checked
    // for.
    val sign = if (value.startsWith('-')) "−" else ""
    // Seven or more whole digits are shown in millions and four to six in thousands. Anything
    // shorter is returned whole, so "42.9" gives "42".
    val divisor = when {
        whole.length >= 7 -> 6 // millions
        whole.length >= 4 -> 3 // thousands
        else -> return sign + whole
    }
    val unit = if (divisor == 6) "M" else "K"
    val quotient = whole.dropLast(divisor)
    // The first dropped digit becomes the only decimal, and it is cut rather than rounded. "1999"
    // gives quotient "1" and decimal '9', so the result is "1.9K".
    val firstDecimal = whole[whole.length - divisor]
    // A zero decimal is omitted, so "1050" gives "1K" instead of "1.0K".
    val fraction = if (firstDecimal == '0') "" else ".$firstDecimal"
    return "$sign$quotient$fraction$unit"
}
