package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioMetricCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioScreenFrame

@Composable
private fun ReportsHubFinanceScreen(
    state: FinanceUiState,
    onPageChanged: (Int) -> Unit,
) {
    FinanceScreenSemantics.forScreen(FinanceScreen.ReportsOverview, state)
    val reports = state.reports
    StudioScreenFrame("Royalty reports", breadcrumb = "Earnings / Reports") {
        if (reports == null || reports.items.isEmpty()) {
            StudioCard { Text("Reports will appear here after royalty runs publish earnings data.") }
            // The early return leaves the lambda, so metrics, rows and pagination are all skipped
            // when there are no reports.
            return@StudioScreenFrame
        }
        // The match is exact, so any other kind or casing is excluded from the Usage count.
        val usageReports = reports.items.filter { it.kind == "usage" }
        StudioCard {
            Text("CURRENT REPORTING PERIOD", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text(
                reports.items.maxOfOrNull { it.period }?.toApprovedMonthLabel() ?: "Current period",
                style = MaterialTheme.typography.titleMedium,
            )
            Text("Published royalty and usage reports", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.Xs),
            verticalAlignment = Alignment.Top,
        ) {
            StudioMetricCard("Reports", reports.items.size.toString(), Modifier.weight(1f))
            StudioMetricCard("Usage", usageReports.size.toString(), Modifier.weight(1f))
            // The total sums every report on this page, not only the usage ones.
            StudioMetricCard("Reported", formatCompactMmk(reports.items.sumOf { it.amountMmk }), Modifier.weight(1f))
        }
        // At most four rows are listed, while the metric cards above count all items.
        visibleFinanceRowsForCompactPage(reports.items, maxRows = 4).forEach { report ->
            FinanceFlatRow(report.period.toApprovedMonthLabel(), report.title, formatMmk(report.amountMmk))
        }
        FinancePagination(reports.meta, onPageChanged)
    }
}

@Composable
private fun UsageReportFinanceScreen(
    state: FinanceUiState,
    onPageChanged: (Int) -> Unit,
    status: ReportDownloadStatus,
    onReportDownloadRetry: () -> Unit,
    onExport: () -> Unit,
) {
    FinanceScreenSemantics.forScreen(FinanceScreen.UsageReport, state)
    val reports = state.monthlyReports
    StudioScreenFrame("Usage details", breadcrumb = "Earnings / Reports / Usage") {
        // A null page is treated the same as an empty one.
        val months = reports?.items.orEmpty()
        if (months.isEmpty()) {
            StudioCard { Text("Usage details will appear here when approved reports include detailed rows.") }
        } else {
            StudioCard {
                Text("${months.size} reported months", style = MaterialTheme.typography.headlineSmall)
                Text("Usage detail is available in the CSV export.", style = MaterialTheme.typography.bodySmall)
            }
            months.forEach { month ->
                FinanceFlatRow(
                    month.period.toApprovedMonthLabel(),
                    month.status,
                    month.revenueByCurrency.entries.joinToString(" · ") { (currency, amount) -> "$amount $currency" },
                )
            }
        }
        // Unlike the reports hub, pagination still shows when the page has no months, as long as
        // the page object exists.
        reports?.let { FinancePagination(it.meta, onPageChanged) }
        ReportDownloadStatusContent(status, onReportDownloadRetry)
        StudioPrimaryAction(
            text = "Download CSV",
            onClick = onExport,
            enabled = !status.isBusy(),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
