/*
 * Holds one screen's title, detail lines, rows and actions; compactActionLabels defaults to the
 * same list as actions unless one is given.
 */
package com.garrimex.mobile.feature.finance

data class FinanceScreenRenderContract(
    val title: String,
    val details: List<String>,
    val rows: List<FinanceRowRenderContract> = emptyList(),
    val actions: List<String> = emptyList(),
    val compactActionLabels: List<String> = actions,
)
