/*
 * Renders statements by passing the Statements case to shared finance content.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.Composable

@Composable
fun StatementsScreen(state: FinanceUiState) {
    FinanceScreenContent(FinanceScreen.Statements, state)
}
