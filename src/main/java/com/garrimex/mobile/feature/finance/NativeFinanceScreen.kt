package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.foundation.text.KeyboardOptions
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioBackButton
import com.garrimex.mobile.core.ui.StudioCard
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import com.garrimex.mobile.core.ui.StudioRow
import com.garrimex.mobile.core.ui.StudioScreenFrame
import com.garrimex.mobile.core.ui.StudioSecondaryAction

/**
 * Draws the five finance screens that have a native layout: Earnings (balance and payouts),
 * Analytics (music-link clicks and platform ranking), ReportDetail (songs or platforms of one
 * monthly report), Withdrawal (amount and note, review, confirm, history) and ReportsOverview
 * (the monthly reports). Any other screen draws nothing here. Page and history changes are sent
 * as FinanceActions through onHistoryAction.
 */
@Composable
fun NativeFinanceScreen(
    screen: FinanceScreen,
    state: FinanceUiState,
    onScreenSelected: (FinanceScreen) -> Unit = {},
    onReportSelected: (String) -> Unit = {},
    onPayoutSelected: (String) -> Unit = {},
    onAllPayouts: () -> Unit = {},
    onPlatformRates: () -> Unit = {},
    platformRankings: @Composable () -> Unit = {},
    trackRankings: @Composable () -> Unit = {},
    onMuziclinkSelected: (String) -> Unit = {},
    onReportTabSelected: (ReportRankingTab) -> Unit = {},
    onBack: () -> Unit = {},
    onRetry: () -> Unit = {},
    onPageChanged: (Int) -> Unit = {},
    onHistoryAction: (FinanceAction) -> Unit = {},
    onAddBank: () -> Unit = {},
    onWithdrawalAmountChanged: (Long) -> Unit = {},
    onWithdrawalTextChanged: (String) -> Unit = {},
    onWithdrawalNoteChanged: (String) -> Unit = {},
    withdrawalSubmitting: Boolean = false,
    onReviewWithdrawal: () -> Unit = {},
    onDiscardWithdrawalReview: () -> Unit = {},
    actionMessage: String? = null,
    showPageTitle: Boolean = true,
    workspaceName: String = "GARRIMEX",
    onNotifications: (() -> Unit)? = null,
    onProfile: (() -> Unit)? = null,
) {
    val body = state.skeletonAwareBody(screen)
    Column(
        modifier = Modifier.testTag("finance-native-${screen.id}"),
        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm),
    ) {
        if (actionMessage != null) {
            StudioCard { Text(actionMessage) }
        }
        when (screen) {
            FinanceScreen.Earnings -> {
                EarningsFinanceScreen(state, workspaceName, body, onRetry, onScreenSelected, onPlatformRates)
                PayoutsSection(state, onPayoutSelected, onAllPayouts, onHistoryAction)
            }
            FinanceScreen.Analytics -> NativeFrame("Analytics", "Earnings / Analytics", showPageTitle, onBack) {
                NativeBodyNotice(body, onRetry)
                AnalyticsContent(state, onMuziclinkSelected, onPlatformRates)
                platformRankings()
                trackRankings()
            }
            FinanceScreen.ReportDetail -> NativeFrame("Report detail", "Earnings / Reports", showPageTitle, onBack) {
                NativeBodyNotice(body, onRetry)
                ReportDetailContent(state, onReportTabSelected)
            }
            FinanceScreen.Withdrawal -> NativeFrame("Request withdrawal", "Earnings / Withdrawal", showPageTitle, onBack) {
                NativeBodyNotice(body, onRetry)
                WithdrawalContent(
                    state = state,
                    onAddBank = onAddBank,
                    onAmountChanged = onWithdrawalAmountChanged,
                    onTextChanged = onWithdrawalTextChanged,
                    onNoteChanged = onWithdrawalNoteChanged,
                    submitting = withdrawalSubmitting,
                    onReview = onReviewWithdrawal,
                    onDiscard = onDiscardWithdrawalReview,
                    onHistoryAction = onHistoryAction,
                )
            }
            FinanceScreen.ReportsOverview -> NativeFrame("Reports", "Earnings / Reports", showPageTitle, onBack) {
                NativeBodyNotice(body, onRetry)
                ReportsOverviewContent(state, onReportSelected, onPageChanged, onScreenSelected)
            }
            else -> Unit
        }
    }
}

@Composable
private fun NativeFrame(
    title: String,
    sectionLabel: String,
    showHeading: Boolean,
    onBack: () -> Unit,
    content: @Composable () -> Unit,
) {
    StudioScreenFrame(
        title = title,
        sectionLabel = sectionLabel,
        showHeading = showHeading,
        utilities = { StudioBackButton(onBack) },
    ) {
        content()
    }
}

/**
 * Loading and Error show a card in place of the content; ContentWithError shows its card above it.
 */
@Composable
private fun NativeBodyNotice(body: FinanceBody, onRetry: () -> Unit) {
    when (body) {
        FinanceBody.Loading -> StudioCard { Text("Loading…") }
        is FinanceBody.Error -> StudioCard {
            Text(body.message, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onRetry) { Text("Try again") }
        }
        is FinanceBody.ContentWithError -> StudioCard {
            Text(body.message, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onRetry) { Text("Try again") }
        }
        FinanceBody.Empty, FinanceBody.Content -> Unit
    }
}

@Composable
private fun SectionError(message: String?) {
    if (message != null) Text(message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
}

@Composable
private fun PayoutsSection(
    state: FinanceUiState,
    onPayoutSelected: (String) -> Unit,
    onAllPayouts: () -> Unit,
    onHistoryAction: (FinanceAction) -> Unit,
) {
    StudioCard {
        Text("Payouts", style = MaterialTheme.typography.titleMedium)
        Text("Pending requests: ${state.pendingRequestCountLabel()}", style = MaterialTheme.typography.labelSmall)
        SectionError(state.financePayoutsError ?: state.payoutsError)
        state.financePayouts?.items.orEmpty().forEach { payout ->
            StudioRow(
                title = payout.reference ?: payout.id,
                detail = payout.amount?.let { "$it ${payout.currency}" } ?: "Amount unavailable",
                meta = payout.paidAt ?: payout.recordedAt,
                chip = payout.status,
                modifier = Modifier
                    .clickable { onPayoutSelected(payout.id) }
                    .testTag("finance-payout-${payout.id}"),
            )
        }
        state.financePayouts?.meta?.let { meta ->
            FinancePagination(meta) { page -> onHistoryAction(FinanceAction.PendingPayoutPageSelected(page)) }
        }
        TextButton(onClick = onAllPayouts) { Text("All payouts") }
    }
    state.payoutDetail?.let { payout ->
        StudioCard {
            Text("Payout ${payout.reference ?: payout.id}", style = MaterialTheme.typography.titleSmall)
            StudioRow(title = "Status", detail = payout.status)
            StudioRow(title = "Amount", detail = payout.amount?.let { "$it ${payout.currency}" } ?: payout.amountStatus)
            StudioRow(title = "Recorded", detail = payout.recordedAt)
            payout.paidAt?.let { StudioRow(title = "Paid", detail = it) }
            payout.method?.let { StudioRow(title = "Method", detail = it) }
            payout.bank?.let { StudioRow(title = "Bank", detail = "${it.name} ${it.maskedAccount}", meta = it.holderName) }
        }
    }
    SectionError(state.payoutDetailError)
}

@Composable
private fun AnalyticsContent(
    state: FinanceUiState,
    onMuziclinkSelected: (String) -> Unit,
    onPlatformRates: () -> Unit,
) {
    state.earnings?.let { earnings ->
        StudioCard {
            Text("Available balance", style = MaterialTheme.typography.labelSmall)
            Text(formatMmk(earnings.availableBalanceMmk), style = MaterialTheme.typography.headlineSmall)
            earnings.trend.takeLast(6).forEach { point ->
                StudioRow(title = point.month.toApprovedMonthLabel(), detail = formatMmk(point.amountMmk))
            }
        }
    }
    StudioCard {
        Text("Music-link clicks", style = MaterialTheme.typography.titleMedium)
        SectionError(state.earningsMuziclinksError)
        state.earningsMuziclinks?.let { links ->
            Text(
                when (links.totalStatus) {
                    "available" -> "${links.totalClicks ?: 0} all-time clicks"
                    "suppressed" -> "Totals are hidden for low counts"
                    else -> "All-time clicks unavailable"
                },
                style = MaterialTheme.typography.labelSmall,
            )
            Text("${links.liveLinkCount} live of ${links.ownedLinkCount} links", style = MaterialTheme.typography.labelSmall)
            links.items.forEach { link ->
                StudioRow(
                    title = "#${link.rank} ${link.title}",
                    detail = "${link.allTimeClicks.count ?: 0} clicks",
                    modifier = Modifier
                        .clickable { onMuziclinkSelected(link.id) }
                        .testTag("finance-muziclink-${link.id}"),
                )
            }
        }
    }
    state.requestedReportDetail()?.let { detail ->
        StudioCard {
            Text("Platforms · ${detail.period.toApprovedMonthLabel()}", style = MaterialTheme.typography.titleMedium)
            detail.platforms.forEach { platform ->
                StudioRow(title = "#${platform.rank} ${platform.name}", detail = "${platform.percentage}%", meta = platform.meta)
            }
        }
    }
    StudioSecondaryAction(label = "Platform rates", onClick = onPlatformRates, modifier = Modifier.fillMaxWidth())
}

@Composable
private fun ReportDetailContent(
    state: FinanceUiState,
    onReportTabSelected: (ReportRankingTab) -> Unit,
) {
    val detail = state.requestedReportDetail() ?: return
    StudioCard {
        Text("${detail.period.toApprovedMonthLabel()} · ${detail.status}", style = MaterialTheme.typography.titleMedium)
        detail.revenueByCurrency.forEach { (currency, amount) ->
            StudioRow(title = currency, detail = amount)
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
        ReportRankingTab.entries.forEach { tab ->
            FilterChip(
                selected = state.reportTab == tab,
                onClick = { onReportTabSelected(tab) },
                label = { Text(tab.name) },
                modifier = Modifier.testTag("finance-report-tab-${tab.name}"),
            )
        }
    }
    val rows = if (state.reportTab == ReportRankingTab.Songs) detail.songs else detail.platforms
    StudioCard {
        if (rows.isEmpty()) Text("Nothing was ranked in this report.")
        rows.forEach { row ->
            StudioRow(
                title = "#${row.rank} ${row.name}",
                detail = "${row.usageCount} uses · ${row.percentage}%",
                meta = row.meta,
                chip = row.currency,
            )
        }
    }
}

@Composable
private fun WithdrawalContent(
    state: FinanceUiState,
    onAddBank: () -> Unit,
    onAmountChanged: (Long) -> Unit,
    onTextChanged: (String) -> Unit,
    onNoteChanged: (String) -> Unit,
    submitting: Boolean,
    onReview: () -> Unit,
    onDiscard: () -> Unit,
    onHistoryAction: (FinanceAction) -> Unit,
) {
    val earnings = state.earnings
    val draft = state.withdrawalDraft
    StudioCard {
        Text("Eligible balance", style = MaterialTheme.typography.labelSmall)
        Text(formatMmk(earnings?.availableBalanceMmk ?: 0L), style = MaterialTheme.typography.headlineSmall)
        Text(
            "Minimum ${formatMmk(earnings?.minimumWithdrawalMmk ?: 30_000)}",
            style = MaterialTheme.typography.labelSmall,
        )
        earnings?.withdrawalBlockingReason?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
    val primary = state.banks.firstOrNull { it.primary }
    StudioCard {
        Text("Payout account", style = MaterialTheme.typography.labelSmall)
        Text(primary?.label ?: "No verified payout account", style = MaterialTheme.typography.titleSmall)
        primary?.holdUntil?.let { Text("Primary-change hold until $it", style = MaterialTheme.typography.bodySmall) }
        if (primary == null) TextButton(onClick = onAddBank) { Text("Add bank account") }
    }
    OutlinedTextField(
        value = state.withdrawalAmountText,
        onValueChange = onTextChanged,
        label = { Text("Amount (MMK)") },
        isError = state.withdrawalAmountText.isNotEmpty() && !state.validWithdrawalAmount(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
        singleLine = true,
        enabled = !submitting,
        modifier = Modifier.fillMaxWidth().testTag("withdrawal-amount"),
    )
    if (earnings != null && state.canStartWithdrawal()) {
        TextButton(onClick = { onAmountChanged(earnings.availableBalanceMmk) }, enabled = !submitting) {
            Text("Withdraw full balance")
        }
    }
    OutlinedTextField(
        value = state.withdrawalNote,
        onValueChange = onNoteChanged,
        label = { Text("Note (optional)") },
        isError = !state.validWithdrawalNote(),
        maxLines = 3,
        enabled = !submitting,
        modifier = Modifier.fillMaxWidth().testTag("withdrawal-note"),
    )
    if (draft != null) {
        StudioCard {
            Text("Review withdrawal", style = MaterialTheme.typography.titleMedium)
            StudioRow(title = "Amount", detail = formatMmk(draft.amountMmk))
            StudioRow(title = "Fee", detail = formatMmk(draft.feeMmk))
            (draft as? WithdrawalDraft)?.let {
                StudioRow(title = "To", detail = it.selectedBank.label)
                StudioRow(title = "Arrives", detail = it.estimate)
            }
            StudioRow(title = "Review expires", detail = draft.expiresAt)
            if (draft.note.isNotEmpty()) StudioRow(title = "Note", detail = draft.note)
        }
    }
    StudioPrimaryAction(
        label = when {
            submitting -> "Submitting…"
            draft == null -> "Review withdrawal"
            else -> "Confirm withdrawal"
        },
        onClick = onReview,
        enabled = !submitting && (draft != null || (state.validWithdrawalAmount() && state.validWithdrawalNote())),
        modifier = Modifier.fillMaxWidth().testTag("withdrawal-submit"),
    )
    if (draft != null) {
        StudioSecondaryAction(
            label = "Change amount",
            onClick = onDiscard,
            enabled = !submitting,
            modifier = Modifier.fillMaxWidth().testTag("withdrawal-discard"),
        )
    }
    state.withdrawalConfirmation?.let { confirmation ->
        StudioCard {
            Text("Withdrawal requested", style = MaterialTheme.typography.titleMedium)
            StudioRow(title = formatMmk(confirmation.amountMmk), detail = confirmation.settlementId, chip = confirmation.status)
        }
    }
    StudioCard {
        Text("Pending requests", style = MaterialTheme.typography.titleMedium)
        Text(state.pendingRequestCountLabel(), style = MaterialTheme.typography.labelSmall)
        SectionError(state.financePayoutsError)
        state.pendingFinanceRequests().orEmpty().forEach { request ->
            StudioRow(
                title = request.reference,
                detail = request.amount?.let { "$it MMK" } ?: "Amount unavailable",
                meta = request.recordedAt,
                chip = if (request.confirmationReceipt) "Just sent" else "Under review",
            )
        }
        state.financePayouts?.meta?.let { meta ->
            FinancePagination(meta) { page -> onHistoryAction(FinanceAction.PendingPayoutPageSelected(page)) }
        }
    }
    StudioCard {
        Text("Withdrawal history", style = MaterialTheme.typography.titleMedium)
        SectionError(state.withdrawalsError)
        val withdrawals = state.withdrawals
        if (withdrawals != null && withdrawals.items.isEmpty()) Text("No withdrawals yet.")
        withdrawals?.items.orEmpty().forEach { item ->
            StudioRow(
                title = formatMmk(item.amountMmk),
                detail = item.payoutBank.label,
                meta = item.confirmedAt ?: item.createdAt,
                chip = item.status,
                modifier = Modifier.testTag("withdrawal-history-${item.id}"),
            )
        }
        withdrawals?.meta?.let { meta ->
            FinancePagination(meta) { page -> onHistoryAction(FinanceAction.WithdrawalHistoryPageSelected(page)) }
        }
    }
    StudioCard {
        Text("Recent paid payouts", style = MaterialTheme.typography.titleMedium)
        SectionError(state.recentPayoutsError)
        state.recentPayouts?.items.orEmpty().forEach { payout ->
            StudioRow(
                title = payout.reference ?: payout.id,
                detail = payout.amount?.let { "$it ${payout.currency}" } ?: "Amount unavailable",
                meta = payout.paidAt,
            )
        }
    }
    StudioCard {
        Text("Payout destination history", style = MaterialTheme.typography.titleMedium)
        SectionError(state.payoutDestinationsError)
        val destinations = state.payoutDestinations
        if (destinations != null && destinations.items.isEmpty()) Text("No earlier payout destinations.")
        destinations?.items.orEmpty().forEach { change ->
            StudioRow(
                title = change.bank.name,
                detail = change.bank.maskedAccount,
                meta = change.changedAt,
                chip = change.status,
            )
        }
        destinations?.meta?.let { meta ->
            FinancePagination(meta) { page -> onHistoryAction(FinanceAction.DestinationPageSelected(page)) }
        }
    }
}

@Composable
private fun ReportsOverviewContent(
    state: FinanceUiState,
    onReportSelected: (String) -> Unit,
    onPageChanged: (Int) -> Unit,
    onScreenSelected: (FinanceScreen) -> Unit,
) {
    val reports = state.monthlyReports
    StudioCard {
        Text("Monthly reports", style = MaterialTheme.typography.titleMedium)
        if (reports != null && reports.items.isEmpty()) {
            Text("Reports will appear here after royalty runs publish earnings data.")
        }
        reports?.items.orEmpty().forEach { report ->
            StudioRow(
                title = report.period.toApprovedMonthLabel(),
                detail = report.revenueByCurrency.entries.joinToString(" · ") { (currency, amount) -> "$amount $currency" },
                meta = report.topPlatformsByCurrency.values.map { it.name }.distinct().joinToString(", ").ifEmpty { null },
                chip = report.status,
                modifier = Modifier
                    .clickable { onReportSelected(report.id) }
                    .testTag("finance-report-${report.id}"),
            )
        }
        reports?.meta?.let { meta -> FinancePagination(meta, onPageChanged) }
    }
    if (state.topMuziclinks.isNotEmpty()) {
        StudioCard {
            Text("Top music links this month", style = MaterialTheme.typography.titleMedium)
            state.topMuziclinks.forEach { link ->
                StudioRow(
                    title = "#${link.rank} ${link.title}",
                    detail = link.artist,
                    meta = "${link.visitCount} visits · ${link.percentage}%",
                )
            }
        }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs)) {
        TextButton(onClick = { onScreenSelected(FinanceScreen.UsageReport) }) { Text("Usage report") }
        TextButton(onClick = { onScreenSelected(FinanceScreen.RoyaltyLedger) }) { Text("Royalty ledger") }
        TextButton(onClick = { onScreenSelected(FinanceScreen.Statements) }) { Text("Statements") }
    }
}
