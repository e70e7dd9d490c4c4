/*
 * Renders a promotion report as a dashboard inside a pull-to-refresh container and a growth screen
 * frame. Both the report and the refreshing flag are derived from the single content state, so
 * every report section appears only once that state carries content. With a report, a period strip
 * and three equal metric cards come first. Then either an empty-period notice or a bar chart, its
 * labels, a summary and four breakdown lists follow. The two private composables below supply the
 * top-destination card and each breakdown list.
 */
package com.garrimex.mobile.feature.growth

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.GarriMexPullToRefresh
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioMetricCard
import com.garrimex.mobile.core.ui.StudioRow

/**
 * Promotion analytics dashboard: reporting period, headline metrics, a visit/click
 * trend chart described by text for accessibility, and per-dimension breakdowns.
 */
@Composable
fun PromotionAnalyticsScreen(
    state: GrowthContentState<PromotionReport>,
    onRefresh: () -> Unit,
    actionMessage: String? = null,
    onRetry: (() -> Unit)? = null,
    modifier: Modifier = Modifier,
) {
    // Any state other than Content, such as loading or an error, yields null here, which skips
    // every report section below while the frame and action message still render.
    val report = (state as? GrowthContentState.Content)?.value
    // Comparing with true turns the null from a failed cast into false, so the spinner shows only
    // for a refreshing Content or the initial Loading state.
    val refreshing = (state as? GrowthContentState.Content)?.refreshing == true ||
        state == GrowthContentState.Loading
    GarriMexPullToRefresh (
        isRefreshing = refreshing,
        onRefresh = onRefresh,
        modifier = modifier,
    ) {
        // With a report the title is overridden from the report itself, so a report titled "Summer
        // Single" is announced as "Summer Single analytics". The caller's modifier already went to
        // the pull-to-refresh wrapper, so the frame gets a plain Modifier.
        GrowthScreenFrame(
            semantic = if (report == null) GrowthScreenSemantics.unavailable("Music link analytics")
            else GrowthScreenSemantics.promotionAnalytics(report).copy(title = "${report.title} analytics"),
            state = state,
            onRetry = onRetry,
            modifier = Modifier,
        ) {
            // Shown whether or not a report exists, so feedback from an action stays visible
            // during loading or after an error.
            if (actionMessage != null) {
                Text(text = actionMessage, color = MaterialTheme.colorScheme.primary)
            }
            if (report != null) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant,
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(8.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        Text(
                            text = promotionAnalyticsPeriodLabel(report),
                            style = MaterialTheme.typography.labelSmall,
                        )
                        Text(
                            text = promotionAnalyticsReadableRange(report),
                            style = MaterialTheme.typography.labelSmall,
                        )
                    }
                }
                // IntrinsicSize.Min sizes the row to its tallest card, and fillMaxHeight on each
                // card stretches the others to match. weight(1f) splits the width into three equal
                // parts.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                    horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
                    verticalAlignment = Alignment.Top,
                ) {
                    StudioMetricCard(
                        label = "Visits",
                        value = report.total.toString(),
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                    StudioMetricCard(
                        label = "Clicks",
                        value = report.clickTotal.toString(),
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                    // A report with no top destination shows a dash rather than an empty card.
                    TopDestinationMetric(
                        value = report.topDestination ?: "—",
                        modifier = Modifier.weight(1f).fillMaxHeight(),
                    )
                }
                // The empty notice replaces the chart and all four breakdowns, and only when both
                // totals are zero. One click with zero visits still draws the full chart.
                if (report.total == 0 && report.clickTotal == 0) {
                    StudioCard {
                        Text("No reportable visits or clicks in this period. Counts below ${report.suppressedBelow} are hidden.")
                    }
                } else {
                    StudioCard {
                        Text("Visits and platform clicks", fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
                        // The colors are read here because MaterialTheme can only be read in
                        // composition, not inside the Canvas draw lambda, which captures these
                        // values.
                        val visitColor = MaterialTheme.colorScheme.primary
                        val clickColor = MaterialTheme.colorScheme.secondary
                        Text(
                            "Visits  •  Clicks",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.labelSmall,
                        )
                        val intervals = promotionTrendIntervals(report)
                        // Gives screen readers a text version of the chart. Intervals ("Week 1",
                        // 5, 2) and ("Week 2", 3, 0) become "Week 1: 5 visits, 2 clicks; Week 2: 3
                        // visits, 0 clicks".
                        val trendDescription = intervals.joinToString("; ") {
                            "${it.label}: ${it.visits} visits, ${it.clicks} clicks"
                        }
                        Canvas(
                            Modifier
                                .fillMaxWidth()
                                .height(132.dp)
                                .semantics { contentDescription = trendDescription },
                        ) {
                            // Paired bars per interval, scaled to the largest visit or click count.
                            val maxValue = intervals.maxOfOrNull { maxOf(it.visits, it.clicks) }
                                ?.coerceAtLeast(1) ?: 1
                            // Each interval gets an equal slot of the width. Coercing to 1 avoids
                            // dividing by zero when there are no intervals, in which case nothing
                            // is drawn. A 300px canvas with 4 intervals gives a step of 75px.
                            val step = size.width / intervals.size.coerceAtLeast(1)
                            intervals.forEachIndexed { index, interval ->
                                val center = step * (index + 0.5f)
                                // The height is a Float share of the canvas. On a 200px canvas, 30
                                // visits against a maximum of 60 give a 100px bar drawn up from
                                // the bottom edge.
                                val visitHeight = size.height * interval.visits / maxValue
                                val clickHeight = size.height * interval.clicks / maxValue
                                // The visit bar sits 0.13 of a step left of the slot centre and is
                                // 0.22 of a step wide. In the first slot of a 75px step, with its
                                // centre at 37.5, it spans 19.5 to 36. The click bar spans 39 to
                                // 55.5, leaving a 3px gap between the pair.
                                drawLine(
                                    visitColor,
                                    Offset(center - step * 0.13f, size.height),
                                    Offset(center - step * 0.13f, size.height - visitHeight),
                                    strokeWidth = step * 0.22f,
                                )
                                drawLine(
                                    clickColor,
                                    Offset(center + step * 0.13f, size.height),
                                    Offset(center + step * 0.13f, size.height - clickHeight),
                                    strokeWidth = step * 0.22f,
                                )
                            }
                        }
                        // Equal weights give each label the same share as a canvas slot, so labels
                        // sit roughly under their bars, offset slightly by the 2dp gaps.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            intervals.forEach { interval ->
                                Text(
                                    text = interval.label,
                                    modifier = Modifier.weight(1f),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    overflow = TextOverflow.Ellipsis,
                                    maxLines = 2,
                                    style = MaterialTheme.typography.labelSmall,
                                )
                            }
                        }
                        Text(
                            promotionTrendSummary(report),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                    // Destinations are counted in clicks and the rest in visits. Device classes
                    // are mapped to BreakdownCount so one renderer serves all four lists.
                    AnalyticsBreakdown("Destinations", report.platformClicks, "clicks")
                    AnalyticsBreakdown("Referrers", report.referrers, "visits")
                    AnalyticsBreakdown("Countries", report.countries, "visits")
                    AnalyticsBreakdown("Devices", report.deviceClasses.map { BreakdownCount(it.deviceClass, it.count) }, "visits")
                }
            }
        }
    }
}

/**
 * A card with an 84dp minimum height, which the metric row then stretches to match its siblings.
 */
@Composable
private fun TopDestinationMetric(value: String, modifier: Modifier = Modifier) {
    StudioCard(modifier = modifier.heightIn(min = 84.dp)) {
        Text(
            text = "Top",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            text = value,
            modifier = Modifier.clearAndSetSemantics {
                contentDescription = "Top destination: $value"
                testTag = "analytics_top_destination_value"
            },
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.ExtraBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Emits a heading and its rows straight into the caller's layout with no container of its own.
 * Rows keep the list's order, and an empty list shows a lowercased notice such as "No reportable
 * referrers".
 */
@Composable
private fun AnalyticsBreakdown(label: String, values: List<BreakdownCount>, unit: String) {
    Text(label, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleSmall)
    if (values.isEmpty()) {
        Text("No reportable ${label.lowercase()}", color = MaterialTheme.colorScheme.onSurfaceVariant)
    } else {
        values.forEach { StudioRow(it.label, "${it.count} $unit") }
    }
}
