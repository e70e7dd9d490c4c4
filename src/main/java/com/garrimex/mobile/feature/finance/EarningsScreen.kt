/*
 * Shows the Earnings variant of the shared finance screen content for the given state.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.Composable

@Composable
fun EarningsScreen(state: FinanceUiState) {
    FinanceScreenContent(FinanceScreen.Earnings, state)
}
