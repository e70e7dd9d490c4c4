/*
 * Shows the reports overview by passing the given finance state to FinanceScreenContent as
 * FinanceScreen.ReportsOverview.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.Composable

@Composable
internal fun ReportsOverviewScreen(state: FinanceUiState) {
    FinanceScreenContent(FinanceScreen.ReportsOverview, state)
}
