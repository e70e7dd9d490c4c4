/*
 * Pairs a list of items of any type with a FinancePageMeta.
 */
package com.garrimex.mobile.feature.finance

data class FinancePage<T>(
    val items: List<T>,
    val meta: FinancePageMeta,
)
