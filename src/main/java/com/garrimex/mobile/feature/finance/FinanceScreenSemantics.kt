/*
 * Turns a FinanceScreen and the current FinanceUiState into a FinanceScreenSemantic. The id comes
 * from the enum and the title is fixed for each screen. The body is a sentence built from the
 * matching slice of state, or a fixed fallback when that slice is null. Money goes through
 * formatMmk, and report periods go through toApprovedMonthLabel.
 */
package com.garrimex.mobile.feature.finance

object FinanceScreenSemantics {
    /**
     * The when is used as an expression over the enum, so it must be exhaustive; adding a
     * FinanceScreen constant stops compilation until a branch is added here.
     */
    fun forScreen(screen: FinanceScreen, state: FinanceUiState): FinanceScreenSemantic = when (screen) {
        FinanceScreen.Earnings -> FinanceScreenSemantic(
            id = screen.id,
            title = "Earnings",
            body = state.earnings?.let { "Available balance ${formatMmk(it.availableBalanceMmk)} across ${it.trend.size} trend periods." } ?: "Earnings data is not available yet.",
        )
        // A non-null but empty ledger still yields a sentence rather than the fallback, e.g. "0
        // royalty ledger entries totaling " followed by formatMmk of a zero sum.
        FinanceScreen.Royalties -> FinanceScreenSemantic(
            id = screen.id,
            title = "Royalties",
            body = state.royaltyLedger?.let { ledger -> "${ledger.items.size} royalty ledger entries totaling ${formatMmk(ledger.items.sumOf { item -> item.amountMmk })}." } ?: "No royalty ledger entries are available.",
        )
        // With 5 statements of which 2 have downloadGrantAvailable set, this reads "5 published
        // statements; 2 available for download."
        FinanceScreen.Statements -> FinanceScreenSemantic(
            id = screen.id,
            title = "Statements",
            body = state.statements?.let { statements -> "${statements.items.size} published statements; ${statements.items.count { it.downloadGrantAvailable }} available for download." } ?: "No published statements are available.",
        )
        // The fallback appears both when banks is empty and when no entry has primary set, even if
        // other routes exist.
        FinanceScreen.BankAccounts -> FinanceScreenSemantic(
            id = screen.id,
            title = "Payout routes",
            body = state.banks.firstOrNull { it.primary }?.let { "Primary route: ${it.label}; ${state.banks.size} approved routes." } ?: "No approved payout routes are available.",
        )
        FinanceScreen.Withdrawal -> FinanceScreenSemantic(
            id = screen.id,
            title = "Withdrawal",
            body = state.withdrawalDraft?.let { draft -> "Draft for ${formatMmk(draft.amountMmk)} with a ${formatMmk(draft.feeMmk)} fee." } ?: "Enter a whole-MMK amount to create a withdrawal draft.",
        )
        FinanceScreen.ReportsOverview -> FinanceScreenSemantic(
            id = screen.id,
            title = "Reports",
            body = state.reports?.let { reports -> "${reports.items.size} reports totaling ${formatMmk(reports.items.sumOf { it.amountMmk })}." } ?: "No finance reports are available.",
        )
        // Reads the same reportDetail as the ReportDetail branch and reports only its platform
        // count.
        FinanceScreen.Analytics -> FinanceScreenSemantic(
            id = screen.id,
            title = "Analytics",
            body = state.reportDetail?.let { report -> "${report.platforms.size} platforms ranked by paid revenue for ${report.period.toApprovedMonthLabel()}." } ?: "Revenue ranking is not available yet.",
        )
        // Only exactly one song takes the singular, so 0 or 3 songs read "songs".
        FinanceScreen.ReportDetail -> FinanceScreenSemantic(
            id = screen.id,
            title = "Report detail",
            body = state.reportDetail?.let { report -> "${report.period.toApprovedMonthLabel()} report with ${report.songs.size} ${if (report.songs.size == 1) "song" else "songs"} and ${report.platforms.size} platforms." } ?: "Report detail is not available yet.",
        )
        // The fallback applies whenever the safe-call chain through monthlyReports yields null.
        FinanceScreen.UsageReport -> FinanceScreenSemantic(
            id = screen.id,
            title = "Usage",
            body = state.monthlyReports?.items?.let { "${it.size} reported months available for usage review." } ?: "No usage reports are available.",
        )
        // Uses the same royaltyLedger and sum as the Royalties branch; only the wording differs.
        FinanceScreen.RoyaltyLedger -> FinanceScreenSemantic(
            id = screen.id,
            title = "Royalty ledger",
            body = state.royaltyLedger?.let { ledger -> "${ledger.items.size} rights-layer entries totaling ${formatMmk(ledger.items.sumOf { item -> item.amountMmk })}." } ?: "No rights-layer entries are available.",
        )
    }
}
