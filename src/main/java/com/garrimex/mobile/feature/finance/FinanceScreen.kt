/*
 * Lists the finance screens, each paired with a short id string that FinanceScreenSemantics copies
 * into every semantic it builds.
 */
package com.garrimex.mobile.feature.finance

enum class FinanceScreen(val id: String) {
    Earnings("E1"),
    Royalties("AR1"),
    Statements("SD4"),
    BankAccounts("BA3"),
    Withdrawal("W7"),
    ReportsOverview("RH2"),
    Analytics("AN1"),
    ReportDetail("RD1"),
    UsageReport("UR2"),
    RoyaltyLedger("RL6"),
    ;

    companion object
}
