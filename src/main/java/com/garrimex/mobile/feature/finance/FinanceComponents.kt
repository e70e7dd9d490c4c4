/*
 * Renders the finance screens with Jetpack Compose and holds the plain helper functions that build
 * their labels. FinanceScreenContent is the entry point. It hands five screens to
 * NativeFinanceScreen. For the other screens it shows an optional action message, applies the
 * shared loading and error handling to the body derived from state, and then picks one per-screen
 * composable. Those composables read FinanceUiState and report user actions through callbacks, so
 * the caller carries out navigation, paging, filter edits, downloads and bank or withdrawal
 * requests. Local Compose state holds only transient UI such as an open sheet, typed field text
 * and cancel progress. Helpers such as royaltySurfacePresentation, the month and period labellers
 * and the paging and pull-refresh functions work over strings, lists and numbers, and the screens
 * call them while composing.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.StudioCard
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.StudioScreenFrame
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import java.util.Locale
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.automirrored.outlined.ListAlt
import androidx.compose.material.icons.automirrored.outlined.ReceiptLong
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.AccountBalanceWallet
import androidx.compose.material.icons.outlined.Analytics
import androidx.compose.material.icons.outlined.BarChart
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Paid
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.garrimex.mobile.core.ui.MeloModalBottomSheet
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.height
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import com.garrimex.mobile.core.ui.DarkStudioPalette
import androidx.compose.ui.graphics.Color
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.material3.OutlinedTextField
import kotlinx.datetime.LocalDate
import androidx.compose.runtime.rememberCoroutineScope
import kotlin.random.Random
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import com.garrimex.mobile.core.ui.StudioMetricCard
import androidx.compose.ui.text.style.TextOverflow

/**
 * Splits the compact action labels into rows of at most maxPerRow, keeping their order. A
 * maxPerRow of zero or less is raised to one. Seven labels with the default give rows of 3, 3 and
 * 1.
 */
internal fun FinanceScreenRenderContract.compactActionRows(maxPerRow: Int = 3): List<List<String>> =
    compactActionLabels.chunked(maxPerRow.coerceAtLeast(1))

/**
 * True only when a page has loaded and the screen is one of the three in
 * financeScreensWithTopPagination. The royalty and statement screens use it to keep paging visible
 * when the loaded page has no items.
 */
internal fun shouldShowFinanceTopPagination(screen: FinanceScreen, page: FinancePage<*>?): Boolean =
    page != null && financeScreensWithTopPagination().contains(screen)

/**
 * Builds every title, summary, empty message and row that RoyaltyLedgerFinanceScreen shows. It
 * serves either the Royalties screen (the primary one) or the Royalty ledger screen. Both use the
 * same ledger items from state but differ in wording, in what the summary shows and in how rows
 * are titled.
 */
internal fun royaltySurfacePresentation(screen: FinanceScreen, state: FinanceUiState): RoyaltySurfacePresentation {
    // Any other screen throws IllegalArgumentException, so only these two screens may be routed
    // here.
    require(screen == FinanceScreen.Royalties || screen == FinanceScreen.RoyaltyLedger)
    val items = state.royaltyLedger?.items.orEmpty()
    // Sums the loaded ledger page only. With no ledger the list is empty and the total is 0.
    val total = items.sumOf { it.amountMmk }
    val isPrimary = screen == FinanceScreen.Royalties
    // The primary screen's summary is the page total. The ledger screen shows the available
    // earnings balance and falls back to the page total when earnings have not loaded.
    return RoyaltySurfacePresentation(
        title = if (isPrimary) "Royalties" else "Royalty ledger",
        sectionLabel = if (isPrimary) "Earnings / Royalties" else "Earnings / Ledger",
        summaryLabel = if (isPrimary) "CURRENT ROYALTIES" else "AVAILABLE EARNINGS",
        summaryValue = formatMmk(if (isPrimary) total else state.earnings?.availableBalanceMmk ?: total),
        summaryMeta = if (isPrimary) items.representedPeriodsLabel() else "Last updated today",
        emptyCopy = if (isPrimary) "No royalty entries are available." else "No rights-layer entries are available.",
        showPagination = if (isPrimary) {
            // On the primary screen, paging shows only when there is another page to reach: a
            // current page after the first, a next page, or more than one total page. A missing
            // total counts as one. Page 1 with no next page and no total hides it, and missing
            // meta gives false.
            state.royaltyLedger?.meta?.let { meta ->
                meta.currentPage > 1 || meta.hasNextPage || (meta.totalPages ?: 1) > 1
            } ?: false
        } else {
            // The ledger screen always shows paging controls once it has rows.
            true
        },
        rows = items.map { item ->
            val title = if (isPrimary) {
                // Primary rows use a display title from toRoyaltyRightsTitle, for example Master
                // recording for master.
                item.rightsLayer.toRoyaltyRightsTitle()
            } else {
                // Ledger rows show the raw rights layer. When the layer is blank they fall back to
                // a track label, so a track id trk_00123 reads Track ending 0123.
                item.rightsLayer.ifBlank { item.trackId.toEndingLabel("Track") }
            }
            // The detail text is the amount, a middle dot, then the period's month label from
            // toApprovedMonthLabel.
            val amount = buildString {
                // Only the primary screen adds an explicit plus. Zero counts as non-negative here,
                // so a zero entry also reads with a plus.
                if (isPrimary && item.amountMmk >= 0) append("+")
                append(formatMmk(item.amountMmk))
                append(" · ")
                append(item.period.toApprovedMonthLabel())
            }
            // The chip reads Settled for zero or positive amounts and Posted for negative ones, on
            // both screens.
            FinanceRowRenderContract(
                title = title,
                detail = amount,
                chip = if (item.amountMmk >= 0) "Settled" else "Posted",
            )
        },
    )
}

/**
 * Maps known rights-layer names to display titles, ignoring case and surrounding spaces. Composer
 * and publishing both become Publishing. For unknown names, underscores turn into spaces and the
 * first letter is capitalised, so neighbouring_rights becomes Neighbouring rights. A value that is
 * blank after this becomes Other rights.
 */
private fun String.toRoyaltyRightsTitle(): String {
    val raw = trim()
    return when (raw.lowercase()) {
        "composer", "publishing" -> "Publishing"
        "mechanical" -> "Mechanical"
        "performance" -> "Performance"
        "master" -> "Master recording"
        else -> raw.replace('_', ' ').trim().replaceFirstChar { char -> char.uppercase() }.ifBlank { "Other rights" }
    }
}

// When all periods fall in one year, the year is printed once at the end.
private fun List<RoyaltyLedgerItem>.representedPeriodsLabel(): String {
    // Sorts newest first by string order, which matches date order for year-first strings of equal
    // width. Duplicate periods collapse to one.
    val periods = map(RoyaltyLedgerItem::period).distinct().sortedDescending()
    if (periods.isEmpty()) return "No represented periods"
    // A single distinct period reads as For followed by its full month name and year.
    if (periods.size == 1) return "For ${periods.single().toFullMonthLabel()}"
    // The first four characters of each period are treated as its year. All periods must share
    // them for the year to be printed once.
    val sameYear = periods.map { it.take(4) }.distinct().size == 1
    val labels = periods.map { period ->
        val fullLabel = period.toFullMonthLabel()
        // In a shared year the trailing year is cut from each label at its last space. A label
        // with no space stays whole.
        if (sameYear) fullLabel.substringBeforeLast(' ') else fullLabel
    }
    // Joins every label but the last with commas and adds the last after and. Three months read
    // March, February and January.
    val body = labels.dropLast(1).joinToString(", ") + " and " + labels.last()
    // Take two periods of 2024 whose labels resolve to March and January: the result is Across
    // March and January 2024. Across years each label keeps its own year, as in Across January
    // 2024 and December 2023.
    val suffix = if (sameYear) " ${periods.first().take(4)}" else ""
    return "Across $body$suffix"
}

/**
 * Turns a period into a full month name followed by its first four characters as the year. An
 * unrecognised month part returns the period unchanged through the early return, which also skips
 * the year suffix.
 */
private fun String.toFullMonthLabel(): String {
    return when (monthNumberPart()) {
        "01" -> "January"
        "02" -> "February"
        "03" -> "March"
        "04" -> "April"
        "05" -> "May"
        "06" -> "June"
        "07" -> "July"
        "08" -> "August"
        "09" -> "September"
        "10" -> "October"
        "11" -> "November"
        "12" -> "December"
        else -> return this
    } + " ${take(4)}"
}

/**
 * Keeps the first maxRows items. A limit of zero or less still shows one row, and a shorter list
 * is returned whole.
 */
internal fun <T> List<T>.visibleFinanceRowsForCompactPage(maxRows: Int = FinanceCompactPreviewRowCount): List<T> =
    take(maxRows.coerceAtLeast(1))

/**
 * Counts the items beyond the visible limit and is never negative. Eight rows with the default six
 * give 2, and three rows give 0. It uses the same floor of one as
 * visibleFinanceRowsForCompactPage, so the two results always add up to the list size.
 */
internal fun <T> List<T>.remainingFinanceRowsForCompactPage(maxRows: Int = FinanceCompactPreviewRowCount): Int =
    (size - maxRows.coerceAtLeast(1)).coerceAtLeast(0)

/**
 * Tracks the pull distance during nested scrolling. Positive leftover vertical scroll adds to the
 * distance, and zero or negative scroll resets it to 0. Starting from 40 px, a 30 px pull gives
 * 70, and any following upward movement gives 0.
 */
internal fun financePullRefreshDistanceAfterNestedScroll(
    currentDistancePx: Float,
    availableY: Float,
): Float =
    if (availableY > 0f) {
        (currentDistancePx + availableY).coerceAtLeast(0f)
    } else {
        0f
    }

/**
 * These three screens keep paging at the top of an empty page, as decided by
 * shouldShowFinanceTopPagination.
 */
internal fun financeScreensWithTopPagination(): Set<FinanceScreen> =
    setOf(FinanceScreen.Royalties, FinanceScreen.RoyaltyLedger, FinanceScreen.Statements)

/**
 * Default row limit for visibleFinanceRowsForCompactPage and remainingFinanceRowsForCompactPage.
 */
const val FinanceCompactPreviewRowCount = 6

/**
 * Pull distance in pixels at or beyond which shouldTriggerFinancePullRefresh reports true.
 */
const val FinancePullRefreshThresholdPx = 96f

// Picks the screen to draw for the current state and wires up its callbacks.
@Composable
fun FinanceScreenContent(
    screen: FinanceScreen,
    state: FinanceUiState,
    workspaceName: String = "GARRIMEX",
    onNotifications: (() -> Unit)? = null,
    onProfile: (() -> Unit)? = null,
    onScreenSelected: (FinanceScreen) -> Unit = {},
    onReportSelected: (String) -> Unit = {},
    onPayoutSelected: (String) -> Unit = {},
    onAllPayouts: () -> Unit = {},
    platformRankings: @Composable () -> Unit = {},
    trackRankings: @Composable () -> Unit = {},
    onMuziclinkSelected: (String) -> Unit = {},
    onReportTabSelected: (ReportRankingTab) -> Unit = {},
    onBack: () -> Unit = {},
    onPlatformRates: () -> Unit = {},
    onPageChanged: (Int) -> Unit = {},
    onHistoryAction: (FinanceAction) -> Unit = {},
    onRetry: () -> Unit = {},
    // Royalty Ledger filter + export callbacks. All default to no-ops.
    onLedgerFiltersEdited: (RoyaltyLedgerFilters) -> Unit = {},
    onLedgerFiltersApplied: () -> Unit = {},
    onLedgerFiltersReset: () -> Unit = {},
    statementStatus: StatementDownloadStatus = StatementDownloadStatus.Idle,
    reportDownloadStatus: ReportDownloadStatus = ReportDownloadStatus.Idle,
    onStatementOpen: (String) -> Unit = {},
    onStatementRetry: (() -> Unit)? = null,
    onReportDownloadRetry: (() -> Unit)? = null,
    onExportLedger: () -> Unit = {},
    onExportUsage: () -> Unit = {},
    onAddBankAccount: () -> Unit = {},
    onBankSelected: (String) -> Unit = {},
    onCreateBankRequest: suspend (BankAddInput, String) -> FinanceResult<BankChangeRequestItem> = { _, _ ->
        FinanceResult.Failure(AppError.Unexpected())
    },
    onCancelBankRequest: suspend (String, String) -> FinanceResult<BankChangeRequestItem> = { _, _ ->
        FinanceResult.Failure(AppError.Unexpected())
    },
    onWithdrawalAmountChanged: (Long) -> Unit = {},
    onWithdrawalTextChanged: (String) -> Unit = { value -> value.toLongOrNull()?.let(onWithdrawalAmountChanged) },
    onWithdrawalNoteChanged: (String) -> Unit = {},
    withdrawalSubmitting: Boolean = false,
    onReviewWithdrawal: () -> Unit = {},
    onDiscardWithdrawalReview: () -> Unit = {},
    actionMessage: String? = null,
    showPageTitle: Boolean = true,
) {
    // These five screens are drawn by NativeFinanceScreen with almost every callback passed on.
    // The function returns right after, so none of the shared action message or body handling
    // below runs for them.
    if (screen in setOf(
            FinanceScreen.Earnings,
            FinanceScreen.Analytics,
            FinanceScreen.ReportDetail,
            FinanceScreen.Withdrawal,
            FinanceScreen.ReportsOverview,
        )) {
        // Add bank on the native screens becomes navigation to the bank accounts screen, not a
        // call to onAddBankAccount.
        NativeFinanceScreen(
            screen = screen,
            state = state,
            onScreenSelected = onScreenSelected,
            onReportSelected = onReportSelected,
            onPayoutSelected = onPayoutSelected,
            onAllPayouts = onAllPayouts,
            onPlatformRates = onPlatformRates,
            platformRankings = platformRankings,
            trackRankings = trackRankings,
            onMuziclinkSelected = onMuziclinkSelected,
            onReportTabSelected = onReportTabSelected,
            onBack = onBack,
            onRetry = onRetry,
            onPageChanged = onPageChanged,
            onHistoryAction = onHistoryAction,
            onAddBank = { onScreenSelected(FinanceScreen.BankAccounts) },
            onWithdrawalAmountChanged = onWithdrawalAmountChanged,
            onWithdrawalTextChanged = onWithdrawalTextChanged,
            onWithdrawalNoteChanged = onWithdrawalNoteChanged,
            withdrawalSubmitting = withdrawalSubmitting,
            onReviewWithdrawal = onReviewWithdrawal,
            onDiscardWithdrawalReview = onDiscardWithdrawalReview,
            actionMessage = actionMessage,
            showPageTitle = showPageTitle,
            workspaceName = workspaceName,
            onNotifications = onNotifications,
            onProfile = onProfile,
        )
        return
    }
    // Each remaining screen stacks an optional action message card above its content, with small
    // spacing.
    Column(verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)) {
        if (actionMessage != null) {
            StudioCard {
                Text(actionMessage)
            }
        }
        // The body state decides below whether the screen renders, is replaced by a skeleton or
        // error card, or renders under an error banner.
        val body = state.skeletonAwareBody(screen)

        // Earnings handles the body state itself, so it skips the shared loading and error handling.
        if (screen != FinanceScreen.Earnings) when (body) {
            // While loading, a screen that already has cached skeleton data keeps rendering.
            // Otherwise the legacy skeleton replaces it and nothing else in the column is drawn.
            FinanceBody.Loading -> if (state.hasSkeletonCacheFor(screen)) Unit else {
                LegacyFinanceSkeleton(screen, state)
                return@Column
            }
            is FinanceBody.Error -> {
                // A full error replaces the whole screen with its message and a retry button that
                // calls onRetry.
                StudioCard {
                    Text(body.message, color = MaterialTheme.colorScheme.error)
                    TextButton(onClick = onRetry) { Text("Try again") }
                }
                return@Column
            }
            is FinanceBody.ContentWithError -> StudioCard {
                // A partial failure shows the message and retry above the content, then falls
                // through so the screen is still drawn.
                Text(body.message, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = onRetry) { Text("Try again") }
            }
            FinanceBody.Empty, FinanceBody.Content -> Unit
        }

        // Routes to the per-screen composable, passing only the callbacks each one uses.
        when (screen) {
            // Earnings gets the raw body because it draws its own loading, error and empty cards.
            FinanceScreen.Earnings -> EarningsFinanceScreen(
                state,
                workspaceName,
                body,
                onRetry,
                onScreenSelected,
                onPlatformRates,
            )
            FinanceScreen.Royalties, FinanceScreen.RoyaltyLedger -> RoyaltyLedgerFinanceScreen(
                screen, state, onPageChanged,
                onLedgerFiltersEdited, onLedgerFiltersApplied, onLedgerFiltersReset,
                reportDownloadStatus, onReportDownloadRetry, onExportLedger,
            )
            FinanceScreen.Statements -> StatementsFinanceScreen(
                state, onPageChanged, statementStatus, onStatementOpen, onStatementRetry,
            )
            FinanceScreen.UsageReport -> UsageReportFinanceScreen(
                state,
                onPageChanged,
                reportDownloadStatus,
                onReportDownloadRetry,
                onExportUsage,
            )
            // Bank request creation and cancellation are suspend callbacks. Their defaults return
            // an Unexpected failure, so requests fail unless the caller supplies them.
            FinanceScreen.BankAccounts -> BankAccountsFinanceScreen(
                state, onAddBankAccount, onCreateBankRequest, onCancelBankRequest, onBankSelected,
            )
            // This path passes only the amount and review callbacks. Note, discard and submitting
            // state reach only the native path above.
            FinanceScreen.Withdrawal -> WithdrawalFinanceScreen(state, onWithdrawalAmountChanged, onReviewWithdrawal)
            FinanceScreen.ReportsOverview -> ReportsHubFinanceScreen(state, onPageChanged)
            FinanceScreen.Analytics -> Unit
            FinanceScreen.ReportDetail -> Unit
        }
    }
}

// The Earnings screen: its frame, and a tools button that opens the finance tools sheet.

@Composable
internal fun EarningsFinanceScreen(
    state: FinanceUiState,
    workspaceName: String,
    body: FinanceBody,
    onRetry: () -> Unit,
    onScreenSelected: (FinanceScreen) -> Unit,
    onPlatformRates: () -> Unit,
) {
    FinanceScreenSemantics.forScreen(FinanceScreen.Earnings, state)
    // Tracks whether the tools sheet is open. It lives in this composition only, so the sheet is
    // closed again when the screen is recomposed from scratch.
    var showTools by remember { mutableStateOf(false) }
    // The content lambda calls EarningsFinanceContent, not this function, so it does not recurse.
    StudioScreenFrame(
        title = "Earnings",
        subtitle = "Balances, payout history and reporting context.",
        workspaceName = workspaceName,
        activeNavId = "Earnings",
        utilities = {
            Surface(
                modifier = Modifier
                    .size(48.dp)
                    .semantics { contentDescription = "Finance tools" }
                    .clickable(role = Role.Button) { showTools = true },
                shape = RoundedCornerShape(8.dp),
                color = MaterialTheme.colorScheme.surface,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            ) { Icon(Icons.Outlined.Settings, null, modifier = Modifier.padding(12.dp).size(18.dp)) }
        },
    ) { EarningsFinanceContent(body, state, onRetry, onScreenSelected) { onScreenSelected(FinanceScreen.Statements) } }
    // The frame's content passes onScreenSelected as the withdraw action and navigates to
    // Statements for View all. Each sheet action sets showTools to false before acting: picking a
    // screen navigates, and the trailing lambda opens platform rates.
    if (showTools) FinanceToolsSheet({ showTools = false }, { selected ->
        showTools = false
        onScreenSelected(selected)
    }) {
        showTools = false
        onPlatformRates()
    }
}

// Content of the earnings finance screen: the body state, the earnings
// summary, the withdrawal action and the payout history list.
@Composable
private fun EarningsFinanceContent(
    body: FinanceBody,
    state: FinanceUiState,
    onRetry: () -> Unit,
    onWithdraw: (FinanceScreen) -> Unit,
    onViewHistory: () -> Unit,
) {
    // Loading and full errors draw a single card and return, so the summary never renders without
    // data. A partial error draws its card and continues.
    when (body) {
        FinanceBody.Loading -> {
            StudioCard { Text("Loading earnings…") }
            return
        }
        is FinanceBody.Error -> {
            StudioCard {
                Text(text = body.message, color = MaterialTheme.colorScheme.error)
                TextButton(onClick = onRetry) { Text("Retry") }
            }
            return
        }
        FinanceBody.Empty -> Unit
        is FinanceBody.ContentWithError -> StudioCard {
            Text(text = body.message, color = MaterialTheme.colorScheme.error)
            TextButton(onClick = onRetry) { Text("Retry") }
        }
        FinanceBody.Content -> Unit
    }
    // Content without earnings, including the Empty body, ends with a placeholder card.
    val earnings = state.earnings ?: run {
        StudioCard { Text("No earnings available yet.") }
        return
    }
    FinanceRenderContracts.earningsAtAGlance(earnings)
    // The summary card shows the available balance, pending withdrawals, last payout, six-month
    // total and the withdrawal action.
    StudioCard {
        Text(
            text = "Available balance",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = formatMmk(earnings.availableBalanceMmk),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.ExtraBold,
        )
        Text(
            text = "Pending withdrawals: ${formatMmk(earnings.pendingBalanceMmk)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.55f))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.md),
            verticalAlignment = Alignment.Top,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "LAST PAID",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Last paid is the first statement in the loaded page, so it depends on the order
                // statements arrive in. With none, the amount shows a dash and the date reads No
                // payout yet.
                val lastPaidStatement = state.statements?.items?.firstOrNull()
                Text(
                    text = lastPaidStatement?.let { formatCompactMmk(it.amountMmk) } ?: "—",
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                Text(
                    text = lastPaidStatement?.publishedAt?.toStatementPublishedLabel() ?: "No payout yet",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "SIX-MONTH TOTAL",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                // Sums the last six trend points. With fewer points it sums all of them, and with
                // none it shows the compact format of 0.
                Text(
                    text = formatCompactMmk(earnings.trend.takeLast(6).sumOf { it.amountMmk }),
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                )
                // Keeps everything before the first T of the updated timestamp, which is the date
                // part of an ISO value. A value without a T is shown whole.
                Text(
                    text = "Through ${earnings.updatedAt.substringBefore('T')}",
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The label and the enabled flag both come from canStartWithdrawal. A tap sends the
        // Withdrawal screen through onWithdraw, which EarningsFinanceScreen wires to
        // onScreenSelected.
        StudioPrimaryAction(
            label = if (state.canStartWithdrawal()) "Start withdrawal" else "Withdrawal unavailable",
            onClick = { onWithdraw(FinanceScreen.Withdrawal) },
            enabled = state.canStartWithdrawal(),
        )
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text("Payout history", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
        // View all calls the lambda built in EarningsFinanceScreen, which navigates to the
        // statements screen.
        TextButton(onClick = onViewHistory) { Text("View all") }
    }
    // Previews at most four statements from the loaded page, in page order.
    val history = state.statements?.items.orEmpty().take(4)
    if (history.isEmpty()) {
        Text(
            text = "No payout history yet.",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    } else {
        history.forEach { statement ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    // Upper-cases with the root locale so the id text does not change with the
                    // device language.
                    Text(statement.id.uppercase(Locale.ROOT), style = MaterialTheme.typography.labelSmall)
                    Text(
                        text = formatMmk(statement.amountMmk),
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // The period becomes a month label followed by royalty payout.
                Text(
                    text = "${statement.period.toApprovedMonthLabel()} royalty payout",
                    style = MaterialTheme.typography.bodySmall,
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text(
                        text = "Paid",
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // The published timestamp goes through toStatementPublishedLabel for a day,
                    // month and year label.
                    Text(
                        text = statement.publishedAt.toStatementPublishedLabel(),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            }
        }
    }
}

// Hides the tools sheet before forwarding the chosen screen.
private fun earningsScreenSelectHandler(
    onScreenSelected: (FinanceScreen) -> Unit,
    expandedState: MutableState<Boolean>,
): (FinanceScreen) -> Unit = { selected ->
    expandedState.value = false
    onScreenSelected(selected)
}

// Hides the tools sheet before forwarding the dismissal.
private fun earningsScreenDismissHandler(
    onDismiss: () -> Unit,
    expandedState: MutableState<Boolean>,
): () -> Unit = {
    expandedState.value = false
    onDismiss()
}

/**
 * Shows a modal sheet listing the finance screens, a platform rates row and a close row. Every row
 * only calls back. Closing the sheet is left to the callbacks EarningsFinanceScreen passes in,
 * which reset its open flag.
 */
@Composable
private fun FinanceToolsSheet(
    onDismiss: () -> Unit,
    onScreenSelected: (FinanceScreen) -> Unit,
    onPlatformRates: () -> Unit,
) {
    // Sets the display order of the screen rows, each paired with its icon.
    val rows = listOf(
        FinanceScreen.Earnings to Icons.Outlined.Payments,
        FinanceScreen.Royalties to Icons.AutoMirrored.Outlined.ReceiptLong,
        FinanceScreen.Statements to Icons.Outlined.Description,
        FinanceScreen.ReportsOverview to Icons.Outlined.Analytics,
        FinanceScreen.UsageReport to Icons.Outlined.BarChart,
        FinanceScreen.RoyaltyLedger to Icons.AutoMirrored.Outlined.ListAlt,
        FinanceScreen.BankAccounts to Icons.Outlined.AccountBalance,
        FinanceScreen.Withdrawal to Icons.Outlined.AccountBalanceWallet,
    )
    // skipPartiallyExpanded removes the half-open stop, so the sheet goes straight to its expanded
    // state.
    MeloModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
    ) {
        // The column scrolls when the rows exceed the sheet height. The bottom padding keeps the
        // close row clear of the lower edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
                .padding(bottom = 34.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                color = MaterialTheme.colorScheme.surfaceContainerHigh,
            ) {}
            // Earnings is always the highlighted row because this sheet is opened only from the
            // Earnings screen.
            rows.forEach { (screen, icon) ->
                FinanceToolsRow(
                    label = screen.approvedLabel(),
                    icon = icon,
                    selected = screen == FinanceScreen.Earnings,
                    onClick = { onScreenSelected(screen) },
                )
            }
            // Platform rates is not a finance screen, so it has its own callback rather than going
            // through onScreenSelected.
            FinanceToolsRow(
                label = "Platform rates",
                icon = Icons.Outlined.Paid,
                onClick = onPlatformRates,
            )
            HorizontalDivider(
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.outlineVariant,
            )
            // Close calls the same dismiss callback as a dismiss request from the sheet.
            FinanceToolsRow(
                label = "Close",
                icon = Icons.Outlined.Close,
                onClick = onDismiss,
            )
        }
    }
}

/**
 * Draws a full-width tappable row at least 48 dp tall, exposed as a button. A selected row gets
 * the higher surface container colour.
 */
@Composable
private fun FinanceToolsRow(
    label: String,
    icon: ImageVector,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clickable(role = Role.Button, onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) {
            MaterialTheme.colorScheme.surfaceContainerHigh
        } else {
            MaterialTheme.colorScheme.surfaceContainer
        },
    ) {
        financeToolsRowContent(icon = icon, active = selected, label = label)
    }
}

/**
 * Tints the icon and label primary when active. Otherwise the icon uses onSurfaceVariant and the
 * label uses the dark studio palette's primary text colour.
 */
@Composable
private fun financeToolsRowContent(icon: androidx.compose.ui.graphics.vector.ImageVector, active: Boolean, label: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 18.dp, vertical = 12.dp)
    ) {
        Icon(
            icon,
            contentDescription = null,
            tint = if (active) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.size(20.dp)
        )
        Text(
            label,
            color = if (active) MaterialTheme.colorScheme.primary else DarkStudioPalette.primaryText
        )
    }
}

/**
 * Draws a trend line scaled between its lowest and highest amounts. A thicker, lighter track runs
 * along the bottom, and a dot marks the latest point.
 */
@Composable
private fun EarningsSparkline(points: List<TrendPoint>) {
    val primary = MaterialTheme.colorScheme.primary
    val lighter = MaterialTheme.colorScheme.primaryContainer
    Canvas(modifier = Modifier.fillMaxWidth().height(86.dp)) {
        // One point cannot form a segment, so fewer than two points draw nothing.
        if (points.size < 2) return@Canvas
        val values = points.map { it.amountMmk }
        val min = values.minOrNull() ?: 0L
        // Flat data would give a range of zero. Forcing 1 avoids dividing by zero and places every
        // point at the bottom of the band.
        val range = ((values.maxOrNull() ?: min) - min).takeIf { it > 0 } ?: 1L
        val lastIndex = points.lastIndex
        // Spreads the points evenly across the width, with the first at x 0 and the last at the
        // full width.
        val coords = values.mapIndexed { index, value ->
            val x = if (lastIndex == 0) size.width else size.width * index / lastIndex.toFloat()
            // Maps values into the middle 72 percent of the height, leaving 14 percent above and
            // below. On a 100 px canvas the minimum sits at y 86 and the maximum at y 14, since y
            // grows downward.
            val y = size.height - (((value - min).toFloat() / range.toFloat()) * (size.height * 0.72f) + size.height * 0.14f)
            Offset(x, y)
        }
        // The lighter track runs 8 px above the bottom edge.
        val baseline = size.height - 8f
        // Each segment draws the track first, so the trend line is painted over it.
        for (i in 0 until coords.lastIndex) {
            drawLine(
                color = lighter,
                start = coords[i].copy(y = baseline),
                end = coords[i + 1].copy(y = baseline),
                strokeWidth = 8f,
                cap = StrokeCap.Round
            )
            drawLine(
                color = primary,
                start = coords[i],
                end = coords[i + 1],
                strokeWidth = 5f,
                cap = StrokeCap.Round
            )
        }
        // The dot marks the most recent value at the right end.
        drawCircle(color = primary, radius = 6f, center = coords.last())
    }
}

/**
 * Maps a two-digit month number to its month label. Any other input is returned unchanged.
 */
internal fun String.toMonthAbbrev(): String = when (this) {
    "01" -> ""
    "02" -> ""
    "03" -> ""
    "04" -> ""
    "05" -> "May"
    "06" -> ""
    "07" -> ""
    "08" -> ""
    "09" -> ""
    "10" -> ""
    "11" -> ""
    "12" -> "Dec"
    else -> this
}

/**
 * Takes the month part of a period: the second element of the split, or the last two characters
 * when the split gives no second element.
 */
internal fun String.monthNumberPart(): String = split(*charArrayOf()).getOrNull(1) ?: takeLast(2)

/**
 * Builds the month label, a space, then the first four characters as the year.
 */
internal fun String.toApprovedMonthLabel(): String = "${monthNumberPart().toMonthAbbrev()} ${take(4)}"

/**
 * Builds month labels for the last six trend points, with repeats removed so each label appears
 * once. The order follows first appearance.
 */
fun List<TrendPoint>.approvedTrendMonthLabels(): List<String> = takeLast(6)
    .map { it.month.monthNumberPart().toMonthAbbrev() }
    .distinct()

/**
 * Pads to two digits: 3 becomes 03 and 12 stays 12.
 */
internal fun Int.toTwoDigitMonth(): String {
    return toString().padStart(2, '0')
}

// Rounds to hundredths of a million; the whole part is grouped by thousands and
// the fraction drops trailing zeros.
internal fun Long.toCalendarMillionsLabel(): String {
    // Adding 5,000 before dividing by 10,000 rounds a non-negative amount to the nearest hundredth
    // of a million, with halves going up. So 12,345,678 becomes 1,235 hundredths.
    val hundredths = (this + 5_000L) / 10_000L
    // Groups the whole millions by reversing, chunking by three, joining with commas and reversing
    // back, so 1234560 becomes 1,234,560.
    val wholePart = (hundredths / 100L).toString()
        .reversed()
        .chunked(3)
        .joinToString(",")
        .reversed()
    // Keeps two fraction digits and drops trailing zeros: 35 stays, 50 becomes 5 and 00 becomes
    // empty. So 12,345,678 reads 12.35, 1,500,000 reads 1.5 and 1,000,000 reads 1.
    val fraction = (hundredths % 100L).toString().padStart(2, '0').trimEnd('0')
    return if (fraction.isEmpty()) wholePart else "$wholePart.$fraction"
}

/**
 * Formats a published timestamp using only its part before the first T.
 */
fun String.toStatementPublishedLabel(): String {
    val parts = substringBefore('T').split(*charArrayOf())
    // Fewer than two parts leaves no month to format, so the input is returned unchanged.
    if (parts.size < 2) return this
    val year = parts[0]
    val month = parts[1].toMonthAbbrev()
    // A numeric third part is the day, printed without leading zeros. A missing or non-numeric day
    // gives month and year only.
    val day = parts.getOrNull(2)?.toIntOrNull()
    return if (day == null) "$month $year" else "$day $month $year"
}

/**
 * Takes the part of an id after its first underscore, or the whole id when it has none, keeping
 * only letters and digits. Trailing digits are preferred: trk_00123 gives Track ending 0123 and
 * trk_ab12 gives Track ending 0012 after zero padding. An id with no trailing digits uses its last
 * four characters.
 */
internal fun String.toEndingLabel(kind: String): String {
    val suffix = substringAfter('_', this).filter { it.isLetterOrDigit() }
    val numericTail = suffix.takeLastWhile { it.isDigit() }
    val last4 = numericTail.takeLast(4).ifBlank { suffix.takeLast(4) }
    return "$kind ending ${last4.padStart(4, '0')}"
}

/**
 * Summarises a ledger page by its earliest and latest distinct periods and its count of distinct
 * tracks. It says track for a count of one and tracks otherwise.
 */
internal fun List<RoyaltyLedgerItem>.toRightsLayerVisibleMeta(): String {
    // Sorts ascending by string order, so the first entry is the earliest period and the last is
    // the latest.
    val periods = map { it.period }.distinct().sorted()
    val statementLabel = when {
        periods.isEmpty() -> "Period unavailable"
        periods.size == 1 -> "Period ${periods.single().toApprovedMonthLabel()}"
        else -> "Periods ${periods.first().toApprovedMonthLabel()}${periods.last().toApprovedMonthLabel()}"
    }
    val trackCount = map { it.trackId }.distinct().size
    return "$statementLabel$trackCount ${if (trackCount == 1) "track" else "tracks"}"
}

// Formats an amount with the currency code in front instead of behind.
internal fun formatMmkPrefix(amount: Long): String =
    "MMK " + formatMmk(amount).removeSuffix(" MMK")

/**
 * Draws the royalty or ledger screen from royaltySurfacePresentation. The filter controls always
 * come first. Then come either the empty card or the summary card, up to five rows, paging, the
 * CSV download status and the export button.
 */
@Composable
private fun RoyaltyLedgerFinanceScreen(
    screen: FinanceScreen,
    state: FinanceUiState,
    onPageChanged: (Int) -> Unit,
    onFiltersEdited: (RoyaltyLedgerFilters) -> Unit,
    onFiltersApplied: () -> Unit,
    onFiltersReset: () -> Unit,
    reportDownloadStatus: ReportDownloadStatus,
    onReportDownloadRetry: (() -> Unit)?,
    onExport: () -> Unit,
) {
    val presentation = royaltySurfacePresentation(screen, state)
    StudioScreenFrame(
        title = presentation.title,
        sectionLabel = presentation.sectionLabel,
    ) {
        // Shows the draft filters from state and reports edits, apply and reset through separate
        // callbacks.
        LedgerFilterControls(state.ledgerFilters.draft, onFiltersEdited, onFiltersApplied, onFiltersReset)
        val royaltyLedger = state.royaltyLedger
        // Without ledger items only the empty state (and optionally the top pagination) is shown.
        if (royaltyLedger == null || royaltyLedger.items.isEmpty()) {
            // An empty page still gets top pagination when shouldShowFinanceTopPagination allows
            // it, so the user can page back from an empty page.
            if (royaltyLedger != null && shouldShowFinanceTopPagination(screen, royaltyLedger)) {
                FinancePagination(royaltyLedger.meta, onPageChanged)
            }
            StudioCard {
                Text(presentation.emptyCopy)
            }
            return@StudioScreenFrame
        }
        StudioCard {
            Text(
                presentation.summaryLabel,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
            // The primary screen colours the value onSurface, and the ledger screen leaves it to
            // the text style's default.
            Text(
                presentation.summaryValue,
                color = if (screen == FinanceScreen.Royalties) MaterialTheme.colorScheme.onSurface else Color.Unspecified,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.SemiBold,
            )
            Text(
                presentation.summaryMeta,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall,
            )
        }
        // Draws only the first five rows even when the page holds more. Rows are emphasized on the
        // Royalties screen only.
        presentation.rows.visibleFinanceRowsForCompactPage(5).forEach { row ->
            FinanceFlatRow(
                row.title,
                row.detail,
                row.chip.orEmpty(),
                screen == FinanceScreen.Royalties,
            )
        }
        // Reuses the flag computed in the presentation: it depends on the page meta for Royalties
        // and is always true for the ledger.
        if (presentation.showPagination) {
            FinancePagination(royaltyLedger.meta, onPageChanged)
        }
        ReportDownloadStatusContent(reportDownloadStatus, onReportDownloadRetry)
        // Disables export while a download is being prepared, authorised or opened, so a second
        // download cannot start over the first.
        StudioPrimaryAction(
            presentation.exportLabel,
            onExport,
            Modifier.fillMaxWidth(),
            !reportDownloadStatus.isBusy(),
        )
    }
}

// The statements screen: its frame, the pagination and download status,
// and the calendar of published statements.
@Composable
private fun StatementsFinanceScreen(state: FinanceUiState, onPageChanged: (Int) -> Unit, statementStatus: StatementDownloadStatus, onStatementOpen: (String) -> Unit, onStatementRetry: (() -> Unit)?) {
    StudioScreenFrame(title = "Statements", subtitle = "Published royalty statements, ready for secure download.", contentSpacing = 5.dp) {
        val page = state.statements
        // A missing or empty page shows a placeholder, with top paging only when a page exists.
        if (page == null || page.items.isEmpty()) {
            if (page != null && shouldShowFinanceTopPagination(FinanceScreen.Statements, page)) {
                FinancePagination(page.meta, onPageChanged)
            }
            StudioCard {
                Text("No statements published yet.")
            }
            return@StudioScreenFrame
        }
        // Turns the loaded page into the calendar's title, year label, month cells and callout.
        val calendar = FinanceRenderContracts.statementCalendarPublication(page)
        Column(verticalArrangement = Arrangement.spacedBy(0.dp)) {
            // Pagination sits above the calendar and is tagged for tests.
            Box(Modifier.testTag("statement-pagination"), Alignment.TopStart) {
                FinancePagination(page.meta, onPageChanged)
            }
            // Statement download progress and success show as a single line. A failure shows a
            // card, with retry only when a retry handler is given.
            when (statementStatus) {
                StatementDownloadStatus.Idle -> Unit
                StatementDownloadStatus.CreatingGrant -> Text(
                    "Preparing statement download…",
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                StatementDownloadStatus.ConsumingGrant -> Text(
                    "Authorizing statement download…",
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                StatementDownloadStatus.Opening -> Text(
                    "Opening statement…",
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                is StatementDownloadStatus.Opened -> Text(
                    statementStatus.message,
                    modifier = Modifier.padding(bottom = 8.dp),
                )
                is StatementDownloadStatus.Failed -> StudioCard(
                    modifier = Modifier.padding(bottom = 8.dp),
                ) {
                    Text(
                        statementStatus.message,
                        color = MaterialTheme.colorScheme.error,
                    )
                    onStatementRetry?.let { TextButton(onClick = it) { Text("Retry") } }
                }
            }
            Surface(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("statement-calendar"),
                shape = RoundedCornerShape(16.dp),
                color = MaterialTheme.colorScheme.primaryContainer,
                border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
            ) {
                Column(
                    modifier = Modifier.padding(12.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            calendar.title,
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.titleLarge,
                            fontWeight = FontWeight.SemiBold,
                        )
                        Surface(
                            shape = RoundedCornerShape(10.dp),
                            color = MaterialTheme.colorScheme.secondaryContainer,
                            border = BorderStroke(1.dp, MaterialTheme.colorScheme.secondary.copy(alpha = 0.4f)),
                        ) {
                            Text(
                                calendar.yearLabel,
                                modifier = Modifier.padding(horizontal = 10.dp, vertical = 5.dp),
                                color = MaterialTheme.colorScheme.secondary,
                                style = MaterialTheme.typography.labelLarge,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                    // Lays the months out three to a row, in the order the calendar gives them.
                    calendar.months.chunked(3).forEach { month ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top,
                        ) {
                            // A month is tappable only when it has a statement and its status is
                            // Final. The handler is remembered per callback and statement, so
                            // recomposition does not build a new lambda for each cell.
                            month.forEach { statement ->
                                StatementMonthCell(
                                    month = statement,
                                    modifier = Modifier.weight(1f),
                                    onOpen = statement.statement
                                        ?.takeIf { statement.statusLabel == "Final" }
                                        ?.let { item -> remember(onStatementOpen, item) { { onStatementOpen(item.id) } } },
                                )
                            }
                            // Pad short rows so every month cell keeps the same width.
                            repeat(3 - month.size) { Box(Modifier.weight(1f)) }
                        }
                    }
                    // The callout text from the calendar closes the card below the month grid.
                    Text(
                        calendar.callout,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall.copy(lineHeight = 14.sp),
                    )
                }
            }
        }
    }
}

/**
 * Draws one calendar cell whose colours follow its status label: Final, Processing or anything
 * else. It is tagged by month label for tests.
 */
@Composable
private fun StatementMonthCell(
    month: StatementCalendarMonth,
    modifier: Modifier = Modifier,
    onOpen: (() -> Unit)? = null,
) {
    val palette = MaterialTheme.colorScheme
    val typography = MaterialTheme.typography
    // The cell is only clickable when an open handler is supplied.
    val clickableModifier = modifier
        .heightIn(min = 68.dp)
        .testTag("statement-month-${month.monthLabel}")
        .let { base -> onOpen?.let { base.clickable(role = Role.Button, onClick = it) } ?: base }
    // Composites the translucent tints over an opaque base, so the container colour comes out
    // solid.
    val containerColor = when (month.statusLabel) {
        "Final" -> palette.secondary.copy(alpha = 0.16f).compositeOver(palette.onPrimary)
        "Processing" -> palette.tertiary.copy(alpha = 0.14f).compositeOver(palette.background)
        else -> palette.secondaryContainer
    }
    val borderColor = when (month.statusLabel) {
        "Final" -> palette.secondary.copy(alpha = 0.45f)
        "Processing" -> palette.tertiary.copy(alpha = 0.25f)
        else -> palette.outlineVariant
    }
    Surface(
        modifier = clickableModifier,
        shape = RoundedCornerShape(12.dp),
        color = containerColor,
        border = BorderStroke(1.dp, borderColor),
    ) {
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Text(
                text = month.monthLabel,
                style = typography.labelSmall,
                color = palette.onSurfaceVariant,
            )
            // The amount uses secondary colour for Final months and onSurface otherwise, on one
            // line.
            Text(
                text = month.amountLabel,
                style = typography.titleSmall,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                color = if (month.statusLabel == "Final") {
                    palette.secondary
                } else {
                    palette.onSurface
                },
            )
            Text(
                text = month.statusLabel,
                style = typography.bodySmall,
                maxLines = 1,
                color = when (month.statusLabel) {
                    "Final" -> palette.secondary
                    "Processing" -> palette.tertiary
                    else -> palette.onSurfaceVariant
                },
            )
        }
    }
}

// Ledger filter controls: the platform, date and currency fields, and their reset and apply buttons.
@Composable
private fun LedgerFilterControls(
    draft: RoyaltyLedgerFilters,
    onEdited: (RoyaltyLedgerFilters) -> Unit,
    onApply: () -> Unit,
    onReset: () -> Unit,
) {
    // Date text is keyed on the draft dates. When the draft's from or to changes, for example on
    // reset, the text is rebuilt from it. Partial text that does not parse stays local because the
    // draft is unchanged.
    val fromState = remember(draft.from) { mutableStateOf(draft.from?.toString().orEmpty()) }
    val toState = remember(draft.to) { mutableStateOf(draft.to?.toString().orEmpty()) }

    // The typed text stands while it trims to the draft's platform (edits that land in one frame
    // included); a reset or another draft shows the draft's own.
    val platformState = remember { mutableStateOf(draft.platform.orEmpty()) }

    // Typing abc followed by a space sends abc and keeps the space on screen. After a reset to no
    // platform, the local abc no longer matches and the field shows empty.
    OutlinedTextField(
        value = platformState.value.takeIf { it.trim().takeIf { value -> value.isNotBlank() } == draft.platform }
            ?: draft.platform.orEmpty(),
        onValueChange = {
            platformState.value = it
            onEdited(draft.copy(platform = it.trim().takeIf { value -> value.isNotBlank() }))
        },
        label = { Text(Strings.royaltiesPlatformFilter) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    // A parseable date updates the lower bound and blank text clears it. Text in between, such as
    // 2024-0, stays on screen but is not reported.
    OutlinedTextField(
        value = fromState.value,
        onValueChange = { value ->
            fromState.value = value
            val parsed = value.toLocalDateOrNull()
            // Copying may reject the new range, in which case the edit is not reported.
            if (parsed != null) {
                runCatching { draft.copy(from = parsed) }.getOrNull()?.let(onEdited)
            }
            if (value.isBlank()) {
                // Blank text clears the lower bound, again only if the copy is accepted.
                runCatching { draft.copy(from = null) }.getOrNull()?.let(onEdited)
            }
        },
        label = { Text(Strings.royaltiesFromFilter) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    // Works like the from field, for the upper bound.
    OutlinedTextField(
        value = toState.value,
        onValueChange = { value ->
            toState.value = value
            val parsed = value.toLocalDateOrNull()
            if (parsed != null) {
                runCatching { draft.copy(to = parsed) }.getOrNull()?.let(onEdited)
            }
            if (value.isBlank()) {
                runCatching { draft.copy(to = null) }.getOrNull()?.let(onEdited)
            }
        },
        label = { Text(Strings.royaltiesToFilter) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    // The field shows only the draft currency. Spaces typed at either end disappear once the
    // trimmed draft comes back, and blank text clears the currency.
    OutlinedTextField(
        value = draft.currency.orEmpty(),
        onValueChange = { onEdited(draft.copy(currency = it.trim().takeIf { value -> value.isNotBlank() })) },
        label = { Text(Strings.royaltiesCurrencyFilter) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
    )

    Text("Date filters use ISO format YYYY-MM-DD.", style = MaterialTheme.typography.labelSmall)

    // Reset and apply just call back and keep no state of their own.
    Row(horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm)) {
        TextButton(onClick = onReset) { Text(Strings.royaltiesReset) }
        TextButton(onClick = onApply) { Text(Strings.royaltiesApply) }
    }
}

/**
 * Parses ISO year-month-day text. Anything that does not parse returns null, including impossible
 * dates such as 2024-02-30.
 */
private fun String.toLocalDateOrNull(): LocalDate? =
    runCatching { LocalDate.parse(this) }.getOrNull()

/**
 * Lists the bank accounts, any pending change request with its cancel action, and the add-account
 * action. The add action opens the add sheet.
 */
@Composable
private fun BankAccountsFinanceScreen(
    state: FinanceUiState,
    onAddBankAccount: () -> Unit,
    onCreateBankRequest: suspend (BankAddInput, String) -> FinanceResult<BankChangeRequestItem>,
    onCancelBankRequest: suspend (String, String) -> FinanceResult<BankChangeRequestItem>,
    onBankSelected: (String) -> Unit = {},
) {
    // With no page in state, the fallback's third argument is three minus the account count,
    // floored at zero. One account gives 2 and four accounts give 0.
    FinanceScreenSemantics.forScreen(FinanceScreen.BankAccounts, state)
    // Without a page from the backend, render a local page that allows up to three accounts.
    val page = state.bankAccountsPage ?: BankAccountsPage(
        state.banks,
        0,
        (3 - state.banks.size).coerceAtLeast(0),
        FinancePageMeta("local-render-contract"),
    )
    var showAddSheet by remember { mutableStateOf(false) }
    // Cancel progress and error are kept as state objects, read through delegates here, so the
    // objects themselves can be passed to cancelBankRequest.
    val cancellingState = remember { mutableStateOf(false) }
    var cancelling by cancellingState
    val cancelErrorState = remember { mutableStateOf<String?>(null) }
    var cancelError by cancelErrorState
    // This scope is cancelled when the screen leaves composition, which also cancels a cancel call
    // still running.
    val scope = rememberCoroutineScope()

    StudioScreenFrame(
        "Bank accounts",
        sectionLabel = "Earnings / Payouts",
    ) {
        // Each account card is tagged with its id and reports taps by that id.
        for (item in state.banks) {
            StudioCard(Modifier.testTag("bank-account-${item.id}").clickable { onBankSelected(item.id) }) {
                Text(
                    if (item.primary) "PRIMARY PAYOUT ACCOUNT" else "BACKUP ACCOUNT",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall,
                )
                Text(
                    item.label,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                Text(
                    item.holdUntil?.let { "Hold until $it" } ?: "Account ending \u00b7 Approved",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Primary accounts always read Verified, and other accounts show their raw status
                // text.
                Text(
                    if (item.primary) "Verified" else item.status,
                    color = if (item.primary) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.tertiary,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        page.pendingRequest?.let { request ->
            // A new idempotency key for each pending request.
            val cancelKey = remember(request.id) { "bank-cancel-" + Random.nextLong() }
            StudioCard {
                Text(
                    "Bank change pending",
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.titleMedium,
                )
                cancelError?.let {
                    Text(
                        it,
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                StudioPrimaryAction(
                    if (cancelling) "Cancelling" else "Cancel change",
                    {
                        // The progress flag and the cleared error are set inside the launched
                        // coroutine, before the cancel call. The button is disabled while
                        // cancelling is true.
                        scope.launch {
                            cancelling = true
                            cancelError = null
                            cancelBankRequest(onCancelBankRequest, request, cancelKey, cancelErrorState, cancellingState)
                        }
                    },
                    Modifier.fillMaxWidth(),
                    !cancelling,
                )
            }
        }
        // Adding needs no pending request and at least one free slot. A tap notifies the caller
        // first and then opens the add sheet.
        StudioPrimaryAction(
            "Add bank account",
            {
                onAddBankAccount()
                showAddSheet = true
            },
            Modifier.fillMaxWidth(),
            page.pendingRequest == null && page.capacityRemaining > 0,
        )
        Text(
            "${page.capacityRemaining} account slots remaining",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
        Text(
            "Changing your Default account pauses new withdrawals for 48 hours.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.labelSmall,
        )
    }

    // The add sheet receives onCreateBankRequest and a lambda that closes it by clearing
    // showAddSheet.
    if (showAddSheet) {
        BankAddSheet({ showAddSheet = false }, onCreateBankRequest)
    }
}

// Content of the card for a pending bank change request, with its cancel action.
@Composable
private fun BankChangeRequestCardContent(
    item: BankChangeRequestItem,
    scope: CoroutineScope,
    onCancelRequest: suspend (BankChangeRequestItem, String) -> Unit,
    idempotencyKey: String,
    canceling: MutableState<Boolean>,
    requestError: MutableState<String?>,
) {
    Text("REQUEST PENDING", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.primary)
    Text("${item.bankName} • ${item.maskedAccount}", style = MaterialTheme.typography.titleMedium)
    Text("Waiting for review", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    // The handler is remembered per scope, callback, item and key, so every tap for one request
    // uses the same idempotency key. The flag is set and the error cleared before launching, so a
    // second tap in the same frame sees canceling and does nothing.
    val onCancel: () -> Unit =
        remember(scope, onCancelRequest, item, idempotencyKey) {
            {
                // Ignore taps while a cancel is already running.
                if (!canceling.value) {
                    canceling.value = true
                    requestError.value = null
                    scope.launch {
                        try {
                            // Any exception becomes the error text, with a fallback when it has no
                            // message. The finally block re-enables the button whether the call
                            // succeeded or failed.
                            onCancelRequest(item, idempotencyKey)
                        } catch (cause: Exception) {
                            requestError.value = cause.message ?: "Unable to cancel bank request"
                        } finally {
                            canceling.value = false
                        }
                    }
                }
            }
        }
    // The button is at least 48 dp tall, is tagged for tests and shows Canceling… while a cancel
    // runs.
    TextButton(
        onClick = onCancel,
        enabled = !canceling.value,
        modifier = Modifier.heightIn(min = 48.dp).testTag("bank-cancel-request"),
    ) { Text(if (canceling.value) "Canceling…" else "Cancel request") }
    requestError.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
}

@Composable
private fun WithdrawalFinanceScreen(
    state: FinanceUiState,
    onAmountChanged: (Long) -> Unit,
    onReview: () -> Unit,
) {
    FinanceScreenSemantics.forScreen(FinanceScreen.Withdrawal, state)
    val draft = state.withdrawalDraft
    // The field text is rebuilt whenever the draft amount changes, and starts at 300000 when there
    // is no draft. If state comes back with the amount just sent, the text is normalised, so
    // 030000 becomes 30000.
    var amountText by remember(state.withdrawalDraft?.amountMmk) {
        mutableStateOf(state.withdrawalDraft?.amountMmk?.toString() ?: "300000")
    }

    StudioScreenFrame(title = "Request withdrawal", eyebrow = "Earnings") {
        Text(
            text = "Custom amount · No fee · Usually 1–3 business days",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )

        StudioCard {
            Text(
                text = "Eligible balance",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Missing earnings read as a zero balance.
            Text(
                text = formatMmk(state.earnings?.availableBalanceMmk ?: 0L),
                style = MaterialTheme.typography.headlineSmall,
            )
            Text(
                text = "Use any amount from 30,000 MMK to your available balance",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Non-digit characters are removed, so pasting 30,000 sends 30000. Digits too long for a
        // Long stay in the field but send nothing.
        OutlinedTextField(
            value = amountText,
            onValueChange = { value ->
                // Keep only the digits of the typed amount.
                val digits = value.filter { it.isDigit() }
                amountText = digits
                digits.toLongOrNull()?.let(onAmountChanged)
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Amount (MMK)") },
            supportingText = { Text("Enter an amount between 30,000 MMK and your available balance") },
            singleLine = true,
        )

        // The draft's bank wins, then the primary account, then the first account. With no
        // accounts the card asks for one and the action stays disabled.
        val selectedBank = (draft as? WithdrawalDraft)?.selectedBank
            ?: state.banks.firstOrNull { it.primary }
            ?: state.banks.firstOrNull()
        StudioCard {
            Text(
                "Payout account",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                selectedBank?.label ?: "No verified payout account",
                style = MaterialTheme.typography.titleSmall,
            )
            Text(
                selectedBank?.let { "Account ending · ${it.status}" } ?: "Add a bank account before withdrawing",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        StudioCard {
            Text("Fee", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            Text("No fee", style = MaterialTheme.typography.titleMedium)
            Text(
                text = "Processing time depends on your payout provider and bank",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }

        // Enabled only for a whole amount of at least 30,000 together with a payout account. The
        // label reads Review before a draft exists and Confirm after, but both call onReview.
        StudioPrimaryAction(
            label = if (draft == null) "Review withdrawal" else "Confirm withdrawal",
            onClick = onReview,
            modifier = Modifier.fillMaxWidth(),
            enabled = amountText.toLongOrNull()?.let { it >= 30_000L } == true && selectedBank != null,
        )
    }
}

@Composable
private fun ReportsHubFinanceScreen(
    state: FinanceUiState,
    onPageChanged: (Int) -> Unit,
) {
    FinanceScreenSemantics.forScreen(FinanceScreen.ReportsOverview, state)
    val reports = state.reports
    StudioScreenFrame("Royalty reports", sectionLabel = "Earnings / Reports") {
        // A missing or empty page shows a placeholder and skips the metrics, rows and paging.
        if (reports == null || reports.items.isEmpty()) {
            StudioCard { Text("Reports will appear here after royalty runs publish earnings data.") }
            return@StudioScreenFrame
        }
        // Reports whose kind is usage feed the Usage metric.
        val usageReports = reports.items.filter { it.kind == "usage" }
        StudioCard {
            Text("CURRENT REPORTING PERIOD", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            // The latest period by string order heads the card.
            Text(
                reports.items.maxOfOrNull { it.period }?.toApprovedMonthLabel() ?: "Current period",
                style = MaterialTheme.typography.titleMedium,
            )
            Text("Published royalty and usage reports", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.xs),
            verticalAlignment = Alignment.Top,
        ) {
            // The metrics count and total only the loaded page, not every report.
            StudioMetricCard("Reports", reports.items.size.toString(), Modifier.weight(1f))
            StudioMetricCard("Usage", usageReports.size.toString(), Modifier.weight(1f))
            StudioMetricCard("Reported", formatCompactMmk(reports.items.sumOf { it.amountMmk }), Modifier.weight(1f))
        }
        // Shows at most four rows, each with its period, title and full amount.
        reports.items.visibleFinanceRowsForCompactPage(maxRows = 4).forEach { report ->
            FinanceFlatRow(report.period.toApprovedMonthLabel(), report.title, formatMmk(report.amountMmk))
        }
        // Pagination always follows the rows, even when the page holds fewer than four.
        FinancePagination(reports.meta, onPageChanged)
    }
}

@Composable
private fun UsageReportFinanceScreen(
    state: FinanceUiState,
    onPageChanged: (Int) -> Unit,
    status: ReportDownloadStatus,
    onReportDownloadRetry: (() -> Unit)?,
    onExport: () -> Unit,
) {
    FinanceScreenSemantics.forScreen(FinanceScreen.UsageReport, state)
    val reports = state.monthlyReports
    StudioScreenFrame("Usage details", sectionLabel = "Earnings / Reports / Usage") {
        // A missing page is treated as having no months.
        val months = reports?.items.orEmpty()
        if (months.isEmpty()) {
            StudioCard { Text("Usage details will appear here when approved reports include detailed rows.") }
        } else {
            StudioCard {
                Text("${months.size} reported months", style = MaterialTheme.typography.headlineSmall)
                Text("Usage detail is available in the CSV export.", style = MaterialTheme.typography.bodySmall)
            }
            // Each month lists its revenue per currency as amount then code, joined by a middle
            // dot. Two currencies read 1200 MMK · 3 USD, in the map's order.
            months.forEach { month ->
                FinanceFlatRow(
                    month.period.toApprovedMonthLabel(),
                    month.status,
                    month.revenueByCurrency.entries.joinToString(" · ") { (currency, amount) -> "$amount $currency" },
                )
            }
        }
        // Paging appears whenever a page has loaded, even an empty one.
        reports?.let { FinancePagination(it.meta, onPageChanged) }
        ReportDownloadStatusContent(status, onReportDownloadRetry)
        // Disables the CSV download while a download is busy, as on the ledger screen.
        StudioPrimaryAction(
            label = "Download CSV",
            onClick = onExport,
            enabled = !status.isBusy(),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Maps each CSV download state to a progress line, a result message or an error card. The retry
 * button appears only when a handler is given.
 */
@Composable
private fun ReportDownloadStatusContent(
    status: ReportDownloadStatus,
    onRetry: (() -> Unit)?,
) {
    when (status) {
        ReportDownloadStatus.Idle -> Unit
        ReportDownloadStatus.CreatingGrant -> Text("Preparing CSV download…")
        ReportDownloadStatus.ConsumingGrant -> Text("Authorizing CSV download…")
        ReportDownloadStatus.Opening -> Text("Opening CSV…")
        is ReportDownloadStatus.Opened -> Text(status.message)
        is ReportDownloadStatus.Failed -> StudioCard {
            Text(status.message, color = MaterialTheme.colorScheme.error)
            if (onRetry != null) {
                TextButton(onClick = onRetry) { retryButtonLabel() }
            }
        }
    }
}

/**
 * These are the in-flight states. Idle, Opened and Failed all allow a new download.
 */
private fun ReportDownloadStatus.isBusy(): Boolean =
    this == ReportDownloadStatus.CreatingGrant ||
        this == ReportDownloadStatus.ConsumingGrant ||
        this == ReportDownloadStatus.Opening

/**
 * Draws a single-line title and detail on the left, a primary-coloured trailing text on the right,
 * and a divider after the row. Emphasized rows are taller, at least 76 dp against 54, and use
 * larger type.
 */
@Composable
private fun FinanceFlatRow(
    title: String,
    detail: String,
    action: String,
    emphasized: Boolean = false,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = if (emphasized) 76.dp else 54.dp)
            .padding(horizontal = 8.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(GarriMexSpacing.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the left column take the free width, so the trailing text keeps its size
        // while long titles are ellipsized.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = title,
                style = if (emphasized) MaterialTheme.typography.titleMedium else MaterialTheme.typography.titleSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                text = detail,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = if (emphasized) MaterialTheme.typography.bodySmall else MaterialTheme.typography.labelSmall,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        }
        Text(
            text = action,
            color = MaterialTheme.colorScheme.primary,
            style = if (emphasized) MaterialTheme.typography.bodySmall else MaterialTheme.typography.labelSmall,
        )
    }
    HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
}

/**
 * Shortens a count by scale, cutting the quotient's decimal text to four characters. So
 * 1,234,567,890 gives 1.23, 12,345 gives 12.3 and 1,500 gives 1.5. Values below 1,000 are shown as
 * they are.
 */
private fun formatCompactCount(value: Long): String = when {
    value >= 1_000_000_000 -> "${(value / 1_000_000_000.0).toString().take(4).trimEnd(*charArrayOf())}"
    value >= 1_000_000 -> "${(value / 1_000_000.0).toString().take(4).trimEnd(*charArrayOf())}"
    value >= 1_000 -> "${(value / 1_000.0).toString().take(4).trimEnd(*charArrayOf())}"
    else -> value.toString()
}

/**
 * The threshold is inclusive: with the default threshold, 96 px triggers and 95.9 px does not.
 */
fun shouldTriggerFinancePullRefresh(dragDistancePx: Float, thresholdPx: Float): Boolean =
    dragDistancePx >= thresholdPx

/**
 * Shows how many rows a compact page left out. A zero or negative count draws nothing.
 */
@Composable
private fun RemainingRowsCopy(count: Int) {
    if (count <= 0) return

    Text(
        text = "$count more rows on this page",
        style = MaterialTheme.typography.labelSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Draws Previous and Next around a page indicator. The current page is floored at 1, and a missing
 * total counts as the current page. So meta with page 0 and no total reads Page 1 of 1 with
 * Previous disabled.
 */
@Composable
internal fun FinancePagination(meta: FinancePageMeta, onPageChanged: (Int) -> Unit) {
    val currentPage = meta.currentPage.coerceAtLeast(1)
    val totalPages = meta.totalPages ?: currentPage

    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Previous requests the page before the floored current page and is disabled on page 1.
        TextButton(
            onClick = { onPageChanged(currentPage - 1) },
            enabled = currentPage > 1,
        ) {
            Text("Previous")
        }
        // The shown total is never below the current page, so a total of 2 on page 3 reads Page 3
        // of 3.
        Text(
            text = "Page $currentPage of ${totalPages.coerceAtLeast(currentPage)}",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // Next follows hasNextPage only, whatever the page total says.
        TextButton(
            onClick = { onPageChanged(currentPage + 1) },
            enabled = meta.hasNextPage,
        ) {
            Text("Next")
        }
    }
}

/**
 * The retry label used by the CSV download failure card.
 */
@Composable
private fun retryButtonLabel() {
    Text("Try again")
}
