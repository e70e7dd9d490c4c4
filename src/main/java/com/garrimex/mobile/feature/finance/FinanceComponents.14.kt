package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard

@Composable
private fun ReportDownloadStatusContent(
    status: ReportDownloadStatus,
    onRetry: (() -> Unit)?,
) {
    when (status) {
        ReportDownloadStatus.Idle -> Unit
        ReportDownloadStatus.CreatingGrant -> Text("Preparing CSV download…")
        ReportDownloadStatus.ConsumingGrant -> Text("Authorizing CSV download…")
        ReportDownloadStatus.Opening -> Text("Opening CSV…")
        is ReportDownloadStatus.Opened -> Text(status.message)
        is ReportDownloadStatus.Failed -> StudioCard {
            Text(status.message, color = MaterialTheme.colorScheme.error)
            if (onRetry != null) {
                TextButton(onClick = onRetry) { retryButtonLabel() }
            }
        }
    }
}

private fun ReportDownloadStatus.isBusy(): Boolean =
    this == ReportDownloadStatus.CreatingGrant ||
        this == ReportDownloadStatus.ConsumingGrant ||
        this == ReportDownloadStatus.Opening

@Composable
private fun FinanceFlatRow(
    title: String,
    detail: String,
    action: String,
    emphasized: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = if (emphasized) 76.dp else 54.dp)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = if (emphasized) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = detail,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = if (emphasized) MaterialTheme.typography.bodySmall else MaterialTheme.typography.labelSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        Text(
            text = action,
            color = MaterialTheme.colorScheme.primary,
            style = if (emphasized) MaterialTheme.typography.bodySmall else MaterialTheme.typography.labelSmall,
        )
    }
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

private fun formatCompactCount(value: Long): String = when {
    value >= 1_000_000_000 -> "${(value / 1_000_000_000.0).toString().take(4).trimEnd(*charArrayOf())}"
    value >= 1_000_000 -> "${(value / 1_000_000.0).toString().take(4).trimEnd(*charArrayOf())}"
    value >= 1_000 -> "${(value / 1_000.0).toString().take(4).trimEnd(*charArrayOf())}"
    else -> value.toString()
}
