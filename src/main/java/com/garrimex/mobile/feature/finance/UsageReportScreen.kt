/*
 * Renders the usage report through FinanceScreenContent, selecting FinanceScreen.UsageReport for
 * the given state.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.runtime.Composable

@Composable
fun UsageReportScreen(
    state: FinanceUiState,
) = FinanceScreenContent(screen = FinanceScreen.UsageReport, state = state)
