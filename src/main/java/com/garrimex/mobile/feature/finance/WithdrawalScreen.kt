/*
 * Delegates to FinanceScreenContent, selecting FinanceScreen.Withdrawal and passing state through
 * unchanged.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.Composable

@Composable
fun WithdrawalScreen(state: FinanceUiState) {
    FinanceScreenContent(FinanceScreen.Withdrawal, state)
}
