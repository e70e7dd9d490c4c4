/*
 * Shows bank accounts by passing the state to the shared finance content.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.Composable

@Composable
fun BankAccountsScreen(state: FinanceUiState) {
    FinanceScreenContent(
        screen = FinanceScreen.BankAccounts,
        state = state,
    )
}
