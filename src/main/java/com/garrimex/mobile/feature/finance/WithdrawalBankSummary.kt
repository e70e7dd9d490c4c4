package com.garrimex.mobile.feature.finance

/**
 * The bank a withdrawal was paid to: its id and display label.
 */
data class WithdrawalBankSummary(val id: String, val label: String)
