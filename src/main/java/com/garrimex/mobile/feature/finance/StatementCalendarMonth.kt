/*
 * Holds the labels shown for one calendar month, with an optional statement.
 */
package com.garrimex.mobile.feature.finance

data class StatementCalendarMonth(
    val monthLabel: String,
    val amountLabel: String,
    val statusLabel: String,
    val statement: StatementItem? = null,
)
