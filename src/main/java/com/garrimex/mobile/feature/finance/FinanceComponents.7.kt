package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioScreenFrame

// Formats an amount with the currency code in front instead of behind.
internal fun formatMmkPrefix(amount: Long): String =
    "MMK " + formatMmk(amount).removeSuffix(" MMK")

@Composable
private fun RoyaltyLedgerFinanceScreen(
    screen: FinanceScreen,
    state: FinanceUiState,
    onPageChanged: (Int) -> Unit,
    onFiltersEdited: (RoyaltyLedgerFilters) -> Unit,
    onFiltersApplied: () -> Unit,
    onFiltersReset: () -> Unit,
    reportDownloadStatus: ReportDownloadStatus,
    onReportDownloadRetry: () -> Unit,
    onExport: () -> Unit,
) {
    val presentation = royaltySurfacePresentation(screen, state)
    StudioScreenFrame(
        title = presentation.title,
        sectionLabel = presentation.sectionLabel,
    ) {
        val royaltyLedger = state.royaltyLedger
        // Without ledger items only the empty state (and optionally the top pagination) is shown.
        if (royaltyLedger == null || royaltyLedger.items.isEmpty()) {
            // A null ledger has no meta, so page controls appear only for a loaded but empty
            // ledger, and only when shouldShowFinanceTopPagination allows.
            if (royaltyLedger != null && shouldShowFinanceTopPagination(screen, royaltyLedger)) {
                FinancePagination(royaltyLedger.meta, onPageChanged)
            }
            StudioCard {
                Text(presentation.emptyCopy)
            }
            // Leaves only the content lambda, so the summary, rows, pagination and export action
            // are never drawn without items.
            return@StudioScreenFrame
        }
        StudioCard {
            Text(
                presentation.summaryLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            Text(
                presentation.summaryValue,
                color = if (screen == FinanceScreen.Royalties) MaterialTheme.colorScheme.onSurface else Color.Unspecified,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                presentation.summaryMeta,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // A missing chip is passed as empty text.
        presentation.rows.visibleFinanceRowsForCompactPage(5).forEach { row ->
            FinanceFlatRow(
                row.title,
                row.detail,
                row.chip.orEmpty(),
                screen == FinanceScreen.Royalties,
            )
        }
        if (presentation.showPagination) {
            // royaltyLedger is non-null here because of the early return.
            FinancePagination(royaltyLedger.meta, onPageChanged)
        }
        ReportDownloadStatusContent(reportDownloadStatus, onReportDownloadRetry)
        // Export stays disabled while the report download is busy, so a new export cannot start
        // over a running one.
        StudioPrimaryAction(
            presentation.exportLabel,
            onExport,
            Modifier.fillMaxWidth(),
            !reportDownloadStatus.isBusy(),
        )
    }
}
