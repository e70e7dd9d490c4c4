package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import java.util.Locale

// Content of the earnings finance screen: the body state, the earnings
// summary, the withdrawal action and the payout history list.
@Composable
private fun EarningsFinanceContent(
    body: FinanceBody,
    state: FinanceUiState,
    onRetry: () -> Unit,
    onWithdraw: (FinanceScreen) -> Unit,
    onViewHistory: () -> Unit,
) {
    // Loading and Error return early, so nothing below them renders. ContentWithError shows its
    // error card and then falls through to render the content as well. Empty and Content fall
    // straight through.
    when (body) {
        FinanceBody.Loading -> {
            StudioCard { Text("Loading earnings…") }
            return
        }
        is FinanceBody.Error -> {
            StudioCard {
                Text(text = body.message, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = onRetry) { Text("Retry") }
            }
            return
        }
        FinanceBody.Empty -> Unit
        is FinanceBody.ContentWithError -> StudioCard {
            Text(text = body.message, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onRetry) { Text("Retry") }
        }
        FinanceBody.Content -> Unit
    }
    // A missing earnings value shows this placeholder and returns, so the summary card and the
    // payout history section are both skipped.
    val earnings = state.earnings ?: run {
        StudioCard { Text("No earnings available yet.") }
        return
    }
    FinanceRenderContracts.earningsAtAGlance(earnings)
    StudioCard {
        Text(
            text = "Available balance",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = formatMmk(earnings.availableBalanceMmk),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            text = "Pending withdrawals: ${formatMmk(earnings.pendingBalanceMmk)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "LAST PAID",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // The first statement is taken as the last payout, so the items must be ordered
                // newest first. A null list, null items or an empty list shows the dash fallbacks.
                val lastPaidStatement = state.statements?.items?.firstOrNull()
                Text(
                    text = lastPaidStatement?.let { formatCompactMmk(it.amountMmk) } ?: "—",
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                // This shows "No payout yet" when there is no statement or the label chain yields
                // null.
                Text(
                    text = lastPaidStatement?.publishedAt?.toStatementPublishedLabel() ?: "No payout yet",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "SIX-MONTH TOTAL",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // This sums only the last six trend entries. With eight entries it adds entries
                // three to eight. With fewer than six it adds all of them, and an empty trend
                // gives zero.
                Text(
                    text = formatCompactMmk(earnings.trend.takeLast(6).sumOf { it.amountMmk }),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                // This keeps the text before the first 'T', the date part of an ISO timestamp. If
                // there is no 'T', the whole string is shown.
                Text(
                    text = "Through ${earnings.updatedAt.substringBefore('T')}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // Label and enabled state both come from canStartWithdrawal, so they always agree.
        StudioPrimaryAction(
            label = if (canStartWithdrawal(state)) "Start withdrawal" else "Withdrawal unavailable",
            onClick = { onWithdraw(FinanceScreen.Withdrawal) },
            enabled = canStartWithdrawal(state),
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Payout history", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        TextButton(onClick = onViewHistory) { Text("View all") }
    }
    // At most four statements are shown here, and the full list is reached through "View all".
    // Null statements or items give an empty list.
    val history = state.statements?.items.orEmpty().take(4)
    if (history.isEmpty()) {
        Text(
            text = "No payout history yet.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    } else {
        history.forEach { statement ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Locale.ROOT keeps the uppercased id the same on every device locale. For
                    // example, a Turkish locale would otherwise turn 'i' into a dotted capital.
                    Text(statement.id.uppercase(Locale.ROOT), style = MaterialTheme.typography.labelSmall)
                    Text(
                        text = formatMmk(statement.amountMmk),
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Text(
                    text = "${statement.period.toApprovedMonthLabel()} royalty payout",
                    style = MaterialTheme.typography.bodySmall,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = "Paid",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    Text(
                        text = statement.publishedAt.toStatementPublishedLabel(),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }
    }
}
