package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * The threshold is inclusive: a drag exactly equal to it triggers refresh.
 */
fun shouldTriggerFinancePullRefresh(dragDistancePx: Float, thresholdPx: Float): Boolean =
    dragDistancePx >= thresholdPx

@Composable
private fun RemainingRowsCopy(count: Int) {
    if (count <= 0) return

    Text(
        text = "$count more rows on this page",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun FinancePagination(meta: FinancePageMeta, onPageChanged: (Int) -> Unit) {
    // Page numbers below 1, such as 0, are shown and navigated as page 1.
    val currentPage = meta.currentPage.coerceAtLeast(1)
    // When the total is unknown it falls back to the current page.
    val totalPages = meta.totalPages ?: currentPage

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        TextButton(
            onClick = { onPageChanged(currentPage - 1) },
            enabled = currentPage > 1,
        ) {
            Text("Previous")
        }
        Text(
            text = "Page $currentPage of ${totalPages.coerceAtLeast(currentPage)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Next follows hasNextPage rather than totalPages, which may be null.
        TextButton(
            onClick = { onPageChanged(currentPage + 1) },
            enabled = meta.hasNextPage,
        ) {
            Text("Next")
        }
    }
}
