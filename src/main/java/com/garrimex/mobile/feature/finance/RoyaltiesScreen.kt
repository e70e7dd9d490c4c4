/*
 * Shows royalties by passing the given finance state to FinanceScreenContent as
 * FinanceScreen.Royalties.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.Composable

@Composable
internal fun RoyaltiesScreen(state: FinanceUiState) {
    FinanceScreenContent(FinanceScreen.Royalties, state)
}
