package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ListAlt
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Analytics
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Paid
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.MeloModalBottomSheet

// Hides the tools sheet before forwarding the chosen screen.
private fun earningsScreenSelectHandler(
    onScreenSelected: (FinanceScreen) -> Unit,
    expandedState: MutableState<Boolean>,
): (FinanceScreen) -> Unit = { selected ->
    expandedState.value = false
    onScreenSelected(selected)
}

// Hides the tools sheet before forwarding the dismissal.
private fun earningsScreenDismissHandler(
    onDismiss: () -> Unit,
    expandedState: MutableState<Boolean>,
): () -> Unit = {
    expandedState.value = false
    onDismiss()
}

@Composable
private fun FinanceToolsSheet(
    onDismiss: () -> Unit,
    onScreenSelected: (FinanceScreen) -> Unit,
    onPlatformRates: () -> Unit,
) {
    // List order is the on-screen order. Labels come from approvedLabel, so only the icons are
    // chosen here.
    val rows = listOf(
        FinanceScreen.Earnings to Icons.Outlined.Payments,
        FinanceScreen.Royalties to Icons.AutoMirrored.Outlined.ReceiptLong,
        FinanceScreen.Statements to Icons.Outlined.Description,
        FinanceScreen.ReportsOverview to Icons.Outlined.Analytics,
        FinanceScreen.UsageReport to Icons.Outlined.BarChart,
        FinanceScreen.RoyaltyLedger to Icons.AutoMirrored.Outlined.ListAlt,
        FinanceScreen.BankAccounts to Icons.Outlined.AccountBalance,
        FinanceScreen.Withdrawal to Icons.Outlined.AccountBalanceWallet,
    )
    MeloModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // The scroll lets the column grow past the sheet height on short screens. The bottom
        // padding keeps the Close row clear of the lower edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 34.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
            ) {}
            // Only the Earnings row is drawn as selected. A tap passes the screen on unchanged and
            // does not close the sheet here.
            rows.forEach { (screen, icon) ->
                FinanceToolsRow(
                    label = approvedLabel(screen),
                    icon = icon,
                    selected = screen == FinanceScreen.Earnings,
                    onClick = { onScreenSelected(screen) },
                )
            }
            // Platform rates is not a FinanceScreen, so it gets its own callback instead of going
            // through onScreenSelected.
            FinanceToolsRow(
                label = "Platform rates",
                icon = Icons.Outlined.Paid,
                onClick = onPlatformRates,
            )
            HorizontalDivider(
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.outlineVariant,
            )
            // Close calls the same onDismiss the sheet uses for a swipe-down or an outside tap, so
            // both paths behave alike.
            FinanceToolsRow(
                label = "Close",
                icon = Icons.Outlined.Close,
                onClick = onDismiss,
            )
        }
    }
}

@Composable
private fun FinanceToolsRow(
    label: String,
    icon: ImageVector,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    // heightIn keeps every row at least 48dp tall as a touch target. Role.Button makes
    // accessibility services announce the row as a button.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clickable(role = Role.Button, onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) {
            MaterialTheme.colorScheme.surfaceContainerHigh
        } else {
            MaterialTheme.colorScheme.surfaceContainer
        },
    ) {
        FinanceToolsRowContent(icon = icon, selected = selected, label = label)
    }
}

@Composable
private fun FinanceToolsRowContent(
    icon: ImageVector,
    selected: Boolean,
    label: String,
) {
}
