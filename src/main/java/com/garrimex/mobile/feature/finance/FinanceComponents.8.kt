package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioScreenFrame

// The statements screen: its frame, the pagination and download status,
// and the calendar of published statements.
@Composable
private fun StatementsFinanceScreen(state: FinanceUiState, onPageChanged: (Int) -> Unit, statementStatus: StatementDownloadStatus, onStatementOpen: (String) -> Unit, onStatementRetry: (() -> Unit)?) {
    StudioScreenFrame(title = "Statements", subtitle = "Published royalty statements, ready for secure download.", contentSpacing = 5.dp) {
        val page = state.statements
        // A missing page and an empty page share this branch. Pagination still appears when a page
        // exists and the top-pagination rule allows it, so the page can be changed from an empty
        // result. The early return skips the calendar entirely.
        if (page == null || page.items.isEmpty()) {
            if (page != null && shouldShowFinanceTopPagination(FinanceScreen.Statements, page)) {
                FinancePagination(page.meta, onPageChanged)
            }
            StudioCard {
                Text("No statements published yet.")
            }
            return@StudioScreenFrame
        }
        // The calendar is built only from a non-empty page, since the empty case has already
        // returned.
        val calendar = FinanceRenderContracts.statementCalendarPublication(page)
        // Spacing is zero because each status element carries its own 8dp bottom padding. Idle
        // adds no gap.
        Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
            Box(Modifier.testTag("statement-pagination"), Alignment.TopStart) {
                FinancePagination(page.meta, onPageChanged)
            }
            // Exactly one status element is shown above the calendar, and Idle shows nothing.
            when (statementStatus) {
                StatementDownloadStatus.Idle -> Unit
                StatementDownloadStatus.CreatingGrant -> Text(
                    "Preparing statement download…",
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                StatementDownloadStatus.ConsumingGrant -> Text(
                    "Authorizing statement download…",
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                StatementDownloadStatus.Opening -> Text(
                    "Opening statement…",
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                is StatementDownloadStatus.Opened -> Text(
                    statementStatus.message,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                is StatementDownloadStatus.Failed -> StudioCard(
                    modifier = Modifier.padding(bottom = 8.dp),
                ) {
                    Text(
                        statementStatus.message,
                        color = MaterialTheme.colorScheme.error,
                    )
                    // Retry appears only when a retry callback is supplied. Otherwise the failure
                    // message shows alone.
                    onStatementRetry?.let { TextButton(onClick = it) { Text("Retry") } }
                }
            }
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("statement-calendar"),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            ) {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            calendar.title,
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = MaterialTheme.colorScheme.secondaryContainer,
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.secondary.copy(alpha = 0.4f)),
                        ) {
                            Text(
                                calendar.yearLabel,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                color = MaterialTheme.colorScheme.secondary,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                    // Months are laid out three per row. The last chunk may hold fewer than three,
                    // which the padding below makes up.
                    calendar.months.chunked(3).forEach { month ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // A cell gets a click handler only when it holds a statement and its
                            // status label is exactly "Final". Any other month renders without
                            // one. The lambda is remembered per callback and item, so
                            // recomposition reuses the same handler instead of allocating a new
                            // one.
                            month.forEach { statement ->
                                StatementMonthCell(
                                    month = statement,
                                    modifier = Modifier.weight(1f),
                                    onClick = statement.statement
                                        ?.takeIf { statement.statusLabel == "Final" }
                                        ?.let { item -> remember(onStatementOpen, item) { { onStatementOpen(item.id) } } },
                                )
                            }
                            // Pad short rows so every month cell keeps the same width.
                            repeat(3 - month.size) { Box(Modifier.weight(1f)) }
                        }
                    }
                    Text(
                        calendar.callout,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall.copy(lineHeight = 14.sp),
                    )
                }
            }
        }
    }
}
