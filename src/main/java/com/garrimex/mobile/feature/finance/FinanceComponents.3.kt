package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.StudioScreenFrame

// The Earnings screen: its frame, and a tools button that opens the finance tools sheet.

@Composable
private fun EarningsFinanceScreen(
    state: FinanceUiState,
    workspaceName: String,
    body: FinanceBody,
    onRetry: () -> Unit,
    onScreenSelected: (FinanceScreen) -> Unit,
    onPlatformRates: () -> Unit,
) {
    FinanceScreenSemantics.forScreen(FinanceScreen.Earnings, state)
    // Plain remember keeps the flag across recompositions but not across a configuration change,
    // so the sheet starts closed after one.
    var showTools by remember { mutableStateOf(false) }
    // The content lambda calls an overload without workspaceName, not this function, so it does
    // not recurse.
    StudioScreenFrame(
        title = "Earnings",
        subtitle = "Balances, payout history and reporting context.",
        workspaceName = workspaceName,
        activeNavId = "Earnings",
        utilities = {
            Surface(
                modifier = Modifier
                    .size(48.dp)
                    .semantics { contentDescription = "Finance tools" }
                    .clickable(role = Role.Button) { showTools = true },
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            ) { Icon(Icons.Outlined.Settings, null, modifier = Modifier.padding(12.dp).size(18.dp)) }
        },
    ) { EarningsFinanceScreen(state, body, onRetry, onScreenSelected, onPlatformRates) }
    // The sheet exists in composition only while showTools is true. The dismiss callback, a screen
    // pick and the rates action all clear it, so no exit path leaves it open.
    if (showTools) FinanceToolsSheet({ showTools = false }, { selected ->
        showTools = false
        onScreenSelected(selected)
    }) {
        // Close the sheet before starting the rates action, as the screen pick above does.
        showTools = false
        onPlatformRates()
    }
}
