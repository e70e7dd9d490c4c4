/*
 * Delegates to FinanceScreenContent with the RoyaltyLedger screen and the given state.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.Composable

@Composable
fun RoyaltyLedgerScreen(state: FinanceUiState) = FinanceScreenContent(FinanceScreen.RoyaltyLedger, state)
