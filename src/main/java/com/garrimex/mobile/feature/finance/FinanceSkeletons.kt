/*
 * Decides when a finance screen is still loading or already has cached data, and draws placeholder
 * skeleton layouts shaped like each finance screen. The FinanceUiState extensions at the top feed
 * the caller's choice of body. financeSectionsPending reports a load in progress with no error.
 * hasSkeletonCacheFor tells whether a screen holds any data worth keeping on screen, and
 * skeletonAwareBody uses that to turn an error body into content shown with the error. The
 * composables below stack one shared glass panel, FinanceSkeletonPanel, into per-screen layouts:
 * NativeFinanceSkeleton and NativeBankSkeleton pick a layout from the screen or bank state, while
 * LegacyFinanceSkeleton wraps its skeleton in a StudioScreenFrame header.
 */
package com.garrimex.mobile.feature.finance

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.ui.MeloGlassSurface
import com.garrimex.mobile.core.ui.MeloSkeletonBlock
import com.garrimex.mobile.core.ui.MeloSkeletonLine
import com.garrimex.mobile.core.ui.MeloSkeletonRegion
import com.garrimex.mobile.core.ui.MeloSkeletonRow
import com.garrimex.mobile.core.ui.StudioScreenFrame

/**
 * True only when there is no error and a load is under way, either through the loading flag or a
 * load phase of InitialLoading or Refreshing. Any non-null error makes it false even during a
 * refresh, so an error always takes precedence over the pending state.
 */
internal fun FinanceUiState.financeSectionsPending(): Boolean =
    error == null &&
        (
            loading ||
                loadPhase == FinanceLoadPhase.InitialLoading ||
                loadPhase == FinanceLoadPhase.Refreshing
        )

/** Prevents stale [FinanceUiState.reportDetail] from another report while a new one loads. */
internal fun FinanceUiState.requestedReportDetail(): MonthlyReportDetail? =
    reportDetail
        ?.takeIf { detail ->
            selectedReportId == null || detail.id == selectedReportId
        }

/**
 * Answers whether the state already holds data for the given screen, so that an error does not
 * have to blank it out. The when is an expression with no else branch, so it must cover every
 * FinanceScreen value, and adding a screen means adding a branch here. Nullable fields count when
 * they are non-null; lists and text count only when they are non-empty.
 */
internal fun FinanceUiState.hasSkeletonCacheFor(screen: FinanceScreen): Boolean =
    when (screen) {
        // Earnings and the reports overview share one rule: either the earnings or the monthly
        // report list is enough.
        FinanceScreen.Earnings, FinanceScreen.ReportsOverview ->
            earnings != null || monthlyReports != null

        // Analytics draws from several sources, so any one of them counts, including a non-empty
        // top-links list.
        FinanceScreen.Analytics ->
            earnings != null ||
                earningsMuziclinks != null ||
                monthlyReports != null ||
                reportDetail != null ||
                topMuziclinks.isNotEmpty()

        // Goes through requestedReportDetail so that a detail left over from a different report
        // does not count as cache. When no report id is selected, any loaded detail counts.
        FinanceScreen.ReportDetail ->
            requestedReportDetail() != null

        FinanceScreen.Royalties, FinanceScreen.RoyaltyLedger ->
            royaltyLedger != null

        FinanceScreen.Statements ->
            statements != null

        FinanceScreen.UsageReport ->
            monthlyReports != null

        // Withdrawal also treats user input as cache: a typed amount, a note or a draft keeps the
        // form visible. For example, a state whose only data is withdrawalAmountText = "50"
        // returns true.
        FinanceScreen.Withdrawal ->
            earnings != null ||
                banks.isNotEmpty() ||
                bankAccountsPage != null ||
                withdrawals != null ||
                payouts != null ||
                withdrawalAmountText.isNotEmpty() ||
                withdrawalNote.isNotEmpty() ||
                withdrawalDraft != null

        // Either a loaded accounts page or a non-empty bank list is enough.
        FinanceScreen.BankAccounts ->
            bankAccountsPage != null || banks.isNotEmpty()
    }

/**
 * When the model reports an error but the screen still has cached data, the
 * content stays visible and the error is shown alongside it.
 */
internal fun FinanceUiState.skeletonAwareBody(screen: FinanceScreen): FinanceBody {
    // financeBody computes the body from the model alone; this function only adjusts its Error
    // case.
    val modelBody = financeBody(state = this, screen = screen)
    // Example: an Error body on Statements with statements non-null becomes ContentWithError
    // carrying the same message. With statements null, the Error is returned unchanged. Any
    // non-Error body passes through as it is.
    if (modelBody is FinanceBody.Error && hasSkeletonCacheFor(screen)) {
        return FinanceBody.ContentWithError(modelBody.message)
    }
    return modelBody
}

/**
 * Panel de skeletons financieros sobre un MeloGlassSurface.
 */
@Composable
internal fun FinanceSkeletonPanel(
    radius: androidx.compose.ui.unit.Dp = 24.dp,
    inset: androidx.compose.ui.unit.Dp = 16.dp,
    gap: androidx.compose.ui.unit.Dp = 8.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // The panel fills the available width. radius sets the corner rounding of the glass shape, and
    // inset pads the content inside it.
    MeloGlassSurface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(radius),
    ) {
        // The content lambda runs in this Column's scope, so callers simply emit children and get
        // gap spacing between each of them.
        Column(
            modifier = Modifier.fillMaxWidth().padding(inset),
            verticalArrangement = Arrangement.spacedBy(gap),
            content = content,
        )
    }
}


/**
 * Two-line placeholder in a panel with a tighter 4.dp gap. It is reused at the top of both the
 * revenue layout and the withdrawal controls.
 */
@Composable
internal fun FinanceBalanceSkeleton() {
    FinanceSkeletonPanel(gap = 4.dp) {
        MeloSkeletonLine(fraction = 0.44f)
        MeloSkeletonLine(fraction = 0.78f)
    }
}

/**
 * Draws rows placeholder rows inside a skeleton region named by the caller's id. A rows value of
 * zero or less gives an empty column, because repeat runs no iterations for such counts.
 */
@Composable
internal fun FinanceHistoryRowsSkeleton(
    id: String,
    rows: Int = 3,
    lines: Int = 3,
) {
    MeloSkeletonRegion(id = id, modifier = Modifier.fillMaxWidth()) {
        Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            repeat(rows) {
                MeloSkeletonRow(
                    modifier = Modifier.heightIn(min = 56.dp),
                    leadingSize = 0.dp,
                    lines = lines,
                    showTrailing = true,
                )
            }
        }
    }
}

@Composable
internal fun NativeFinanceSkeleton(screen: FinanceScreen) {
    // The family string forms the region id. Every screen other than Withdrawal and Analytics
    // therefore shares the id finance-revenue and falls through to the revenue layout below.
    val family = when (screen) {
        FinanceScreen.Withdrawal -> "withdraw"
        FinanceScreen.Analytics -> "analytics"
        else -> "revenue"
    }
    MeloSkeletonRegion(
        id = "finance-$family",
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // Each branch stacks its parts in the 12.dp-spaced column above. For Analytics that
            // means four panels, in order: trend, track, ranking and links.
            when (screen) {
                FinanceScreen.Analytics -> {
                    FinanceAnalyticsTrendSkeleton()
                    FinanceAnalyticsTrackSkeleton()
                    FinanceAnalyticsRankingSkeleton()
                    FinanceAnalyticsLinksSkeleton()
                }
                FinanceScreen.Withdrawal -> {
                    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
                        // The controls go above the history. Both helpers emit several sibling
                        // panels, which this column spaces 12.dp apart.
                        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                            FinanceWithdrawalControlsSkeleton()
                            FinanceWithdrawalHistorySkeleton()
                        }
                    }
                }
                else -> {
                    // Revenue layout: the balance panel, a 20.dp line with fraction 0.60 between
                    // the panels, then the reports panel.
                    FinanceBalanceSkeleton()
                    MeloSkeletonLine(fraction = 0.60f, height = 20.dp)
                    FinanceRevenueReportsSkeleton()
                }
            }
        }
    }
}

@Composable
internal fun FinanceRevenueReportsSkeleton() {
    // Shaped like a report card: two heading lines, a two-line row, a sub-heading line, a second
    // row, and a 36.dp rounded block closing the panel.
    FinanceSkeletonPanel(inset = 16.dp) {
        MeloSkeletonLine(fraction = 0.46f, height = 18.dp)
        MeloSkeletonLine(fraction = 0.36f, height = 10.dp)
        MeloSkeletonRow(
            modifier = Modifier.heightIn(min = 72.dp),
            leadingSize = 0.dp,
            lines = 2,
            showTrailing = true,
        )
        MeloSkeletonLine(fraction = 0.42f, height = 14.dp)
        MeloSkeletonRow(
            modifier = Modifier.heightIn(min = 72.dp),
            leadingSize = 0.dp,
            lines = 2,
            showTrailing = true,
        )
        MeloSkeletonBlock(
            modifier = Modifier.fillMaxWidth().height(36.dp),
            shape = RoundedCornerShape(16.dp),
        )
    }
}

@Composable
internal fun FinanceAnalyticsTrendSkeleton() {
    // Six lines follow the heading. The loop gives indexes 0 to 4 a full fraction and 18.dp
    // height, and only the last, index 5, gets the shorter 0.72 fraction at 12.dp.
    FinanceSkeletonPanel(radius = 14.dp, inset = 14.dp, gap = 10.dp) {
        MeloSkeletonLine(fraction = 0.58f, height = 16.dp)
        repeat(6) { index ->
            MeloSkeletonLine(
                fraction = if (index == 5) 0.72f else 1f,
                height = if (index == 5) 12.dp else 18.dp,
            )
        }
    }
}

@Composable
internal fun FinanceAnalyticsTrackSkeleton() {
    // A single three-line row with a 76.dp minimum height, in the same compact 14.dp panel style
    // as the other analytics parts.
    FinanceSkeletonPanel(radius = 14.dp, inset = 14.dp) {
        MeloSkeletonRow(
            modifier = Modifier.heightIn(min = 76.dp),
            leadingSize = 0.dp,
            lines = 3,
            showTrailing = true,
        )
    }
}

@Composable
internal fun FinanceAnalyticsRankingSkeleton() {
    // A heading and a subline, then three two-line rows with an 84.dp minimum each.
    FinanceSkeletonPanel(radius = 14.dp, inset = 14.dp) {
        MeloSkeletonLine(fraction = 0.44f, height = 16.dp)
        MeloSkeletonLine(fraction = 0.72f, height = 10.dp)
        repeat(3) {
            MeloSkeletonRow(
                modifier = Modifier.heightIn(min = 84.dp),
                leadingSize = 0.dp,
                lines = 2,
                showTrailing = true,
            )
        }
    }
}

@Composable
internal fun FinanceAnalyticsLinksSkeleton() {
    // Same pattern as the ranking panel, but with two taller three-line rows at an 88.dp minimum.
    FinanceSkeletonPanel(radius = 14.dp, inset = 14.dp) {
        MeloSkeletonLine(fraction = 0.50f, height = 16.dp)
        MeloSkeletonLine(fraction = 0.76f, height = 10.dp)
        repeat(2) {
            MeloSkeletonRow(
                modifier = Modifier.heightIn(min = 88.dp),
                leadingSize = 0.dp,
                lines = 3,
                showTrailing = true,
            )
        }
    }
}

/**
 * Three fixed rows, each made of a small 18 by 12 block, a two-line text column and a thin 3.dp
 * bar. The weights 1 and 0.75 split the width left after the fixed block and the spacing. The text
 * column gets 1/1.75, about 57 percent, and the bar about 43 percent.
 */
@Composable
internal fun FinanceRankingRowsSkeleton() {
    Column {
        repeat(3) {
            Row(
                modifier = Modifier.fillMaxWidth().heightIn(min = 56.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                MeloSkeletonBlock(modifier = Modifier.size(width = 18.dp, height = 12.dp))
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    MeloSkeletonLine(fraction = 0.88f)
                    MeloSkeletonLine(fraction = 0.64f, height = 12.dp)
                }
                MeloSkeletonBlock(
                    modifier = Modifier.weight(0.75f).height(3.dp),
                )
            }
        }
    }
}

@Composable
internal fun FinanceWithdrawalPayoutSkeleton() {
    // A short label line over two identical glass cards. Each card has weight 1f, so the two split
    // the row width evenly after the 10.dp spacing.
    FinanceSkeletonPanel(radius = 24.dp, inset = 14.dp, gap = 6.dp) {
        MeloSkeletonLine(fraction = 0.30f, height = 10.dp)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            MeloGlassSurface(
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(22.dp),
            ) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    MeloSkeletonLine(fraction = 0.88f, height = 14.dp)
                    MeloSkeletonLine(fraction = 0.62f, height = 11.dp)
                }
            }
            MeloGlassSurface(
                modifier = Modifier.weight(1f),
                shape = RoundedCornerShape(22.dp),
            ) {
                Column(
                    modifier = Modifier.padding(14.dp),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    MeloSkeletonLine(fraction = 0.88f, height = 14.dp)
                    MeloSkeletonLine(fraction = 0.62f, height = 11.dp)
                }
            }
        }
    }
}

@Composable
internal fun FinanceWithdrawalControlsSkeleton() {
    // Emits three sibling panels with no wrapping layout, so their spacing comes from the caller's
    // column. In NativeFinanceSkeleton that is a 12.dp-spaced Column.
    FinanceBalanceSkeleton()
    FinanceWithdrawalPayoutSkeleton()
    FinanceSkeletonPanel(radius = 24.dp, inset = 14.dp, gap = 10.dp) {
        MeloSkeletonBlock(
            modifier = Modifier.fillMaxWidth().height(54.dp),
            shape = RoundedCornerShape(16.dp),
        )
        // RoundedCornerShape(50) is a percent value, so this 50.dp block gets fully rounded ends.
        // The blocks above and below keep 16.dp corners.
        MeloSkeletonBlock(
            modifier = Modifier.fillMaxWidth().height(50.dp),
            shape = RoundedCornerShape(50),
        )
        MeloSkeletonBlock(
            modifier = Modifier.fillMaxWidth().height(44.dp),
            shape = RoundedCornerShape(16.dp),
        )
    }
}

@Composable
internal fun FinanceWithdrawalHistorySkeleton() {
    // Like the controls, this emits two sibling panels: a single three-line summary row, then a
    // default-style panel of three two-line rows.
    FinanceSkeletonPanel(radius = 14.dp, inset = 14.dp, gap = 10.dp) {
        MeloSkeletonRow(
            modifier = Modifier.heightIn(min = 80.dp),
            leadingSize = 0.dp,
            lines = 3,
            showTrailing = true,
        )
    }
    FinanceSkeletonPanel(gap = 10.dp) {
        repeat(3) {
            MeloSkeletonRow(
                modifier = Modifier.heightIn(min = 62.dp),
                leadingSize = 0.dp,
                lines = 2,
                showTrailing = true,
            )
        }
    }
}

/**
 * Frames the skeleton with a title, an optional eyebrow and a section label, so the header matches
 * the loaded screen while the body is a placeholder.
 */
@Composable
internal fun LegacyFinanceSkeleton(
    screen: FinanceScreen,
    state: FinanceUiState,
) {
    // Only the two royalty screens ask royaltySurfacePresentation for their header text. For every
    // other screen recovery is null, and the fallbacks below apply.
    val recovery = (screen == FinanceScreen.Royalties || screen == FinanceScreen.RoyaltyLedger)
        .let { recovery -> if (recovery) royaltySurfacePresentation(screen, state) else null }
    // Any screen that reaches this fallback other than Statements and UsageReport gets the bank
    // accounts title.
    val title = recovery?.title ?: when (screen) {
        FinanceScreen.Statements -> "Statements"
        FinanceScreen.UsageReport -> "Usage details"
        else -> "Bank accounts"
    }
    // Only Statements has an eyebrow. Its presence tightens both the frame's content spacing and
    // the inner column spacing from 16.dp to 5.dp.
    val eyebrow = if (screen == FinanceScreen.Statements) {
        "Published royalty statements, ready for secure download."
    } else {
        null
    }
    val showEyebrow = eyebrow != null
    StudioScreenFrame(
        title = title,
        eyebrow = eyebrow,
        sectionLabel = recovery?.sectionLabel ?: if (screen == FinanceScreen.UsageReport) {
            "Earnings / Reports / Usage"
        } else {
            // approvedLabel supplies the section label for every screen except UsageReport
            // whenever there is no recovery label.
            screen.approvedLabel()
        },
        contentSpacing = if (showEyebrow) 5.dp else 16.dp,
    ) {
        // The region id comes from the enum name in lower case; for example, Statements gives
        // finance-statements.
        MeloSkeletonRegion(
            id = "finance-${screen.name.lowercase()}",
            modifier = Modifier.fillMaxWidth(),
        ) {
            Column(verticalArrangement = Arrangement.spacedBy(if (showEyebrow) 5.dp else 16.dp)) {
            // Statements gets two 64 by 14 blocks at either end of a 48.dp row, followed by a
            // three-line panel. The other screens take the list layout in the else branch.
            if (screen == FinanceScreen.Statements) {
                Row(
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    MeloSkeletonBlock(modifier = Modifier.size(width = 64.dp, height = 14.dp))
                    MeloSkeletonBlock(modifier = Modifier.size(width = 64.dp, height = 14.dp))
                }
                FinanceSkeletonPanel(radius = 16.dp, inset = 12.dp) {
                    MeloSkeletonLine(fraction = 0.42f, height = 14.dp)
                    MeloSkeletonLine(fraction = 0.90f, height = 22.dp)
                    MeloSkeletonLine(fraction = 0.70f, height = 20.dp)
                }
            } else {
                FinanceSkeletonPanel {
                    MeloSkeletonLine(fraction = 0.34f, height = 16.dp)
                    MeloSkeletonLine(fraction = 0.76f, height = 10.dp)
                }
                // UsageReport gets six rows and every other screen five. Only Royalties, not
                // RoyaltyLedger, uses the taller 76.dp minimum height.
                val rows = if (screen == FinanceScreen.UsageReport) 6 else 5
                repeat(rows) {
                    MeloSkeletonRow(
                        modifier = Modifier.heightIn(
                            min = if (screen == FinanceScreen.Royalties) 76.dp else 54.dp,
                        ),
                        leadingSize = 0.dp,
                        showTrailing = true,
                    )
                }
                // A full-width 50.dp block whose 50 percent corners give pill-shaped ends, closing
                // the list.
                MeloSkeletonBlock(
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(50),
                )
            }
            }
        }
    }
}

/** Bank ids starting with "bcr_" get the pending-detail layout. */
@Composable
internal fun NativeBankSkeleton(
    adding: Boolean,
    bankId: String?,
) {
    // The branches are checked in order. adding wins even when a bank id is set, then a null id
    // means the list, then the prefix check decides. For example, adding=false with bankId "bcr_9"
    // gives pending-detail, while "acc_9" gives detail.
    val kind = when {
        adding -> "add"
        bankId == null -> "list"
        bankId.startsWith("bcr_") -> "pending-detail"
        else -> "detail"
    }
    // The region id follows the kind, so it is one of bank-add, bank-list, bank-pending-detail or
    // bank-detail.
    MeloSkeletonRegion(
        id = "bank-$kind",
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
            // The else branch covers both detail and pending-detail. They share the header panel
            // and differ only in the panels beneath it.
            when (kind) {
                "list" -> {
                    FinanceSkeletonPanel {
                        MeloSkeletonLine(fraction = 0.38f, height = 16.dp)
                        MeloSkeletonLine(fraction = 0.82f, height = 12.dp)
                        MeloSkeletonBlock(
                            modifier = Modifier.size(width = 56.dp, height = 22.dp),
                            shape = RoundedCornerShape(50),
                        )
                    }
                    MeloSkeletonBlock(
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        shape = RoundedCornerShape(50),
                    )
                    FinanceSkeletonPanel {
                        MeloSkeletonLine(fraction = 0.44f, height = 14.dp)
                        MeloSkeletonLine(height = 10.dp)
                        MeloSkeletonLine(fraction = 0.62f, height = 10.dp)
                        MeloSkeletonLine(fraction = 0.38f, height = 12.dp)
                    }
                }

                "add" -> {
                    MeloSkeletonLine(fraction = 0.40f, height = 12.dp)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Three glass cards with equal weight split the row into thirds after the
                        // 8.dp spacing.
                        repeat(3) {
                            MeloGlassSurface(
                                modifier = Modifier.weight(1f),
                                shape = RoundedCornerShape(20.dp),
                            ) {
                                MeloSkeletonLine(fraction = 0.66f, height = 10.dp)
                                MeloSkeletonLine(height = 4.dp)
                                MeloSkeletonLine(fraction = 0.42f, height = 10.dp)
                            }
                        }
                    }
                    FinanceSkeletonPanel {
                        repeat(2) {
                            MeloSkeletonBlock(
                                modifier = Modifier.fillMaxWidth().height(74.dp),
                                shape = RoundedCornerShape(24.dp),
                            )
                        }
                    }
                    // Seven 18.dp lines in a 16.dp-radius panel, followed by a pill-shaped 50.dp
                    // block.
                    FinanceSkeletonPanel(radius = 16.dp) {
                        repeat(7) { MeloSkeletonLine(height = 18.dp) }
                    }
                    MeloSkeletonBlock(
                        modifier = Modifier.fillMaxWidth().height(50.dp),
                        shape = RoundedCornerShape(50),
                    )
                }

                else -> {
                    FinanceSkeletonPanel(gap = 12.dp) {
                        MeloSkeletonLine(fraction = 0.32f, height = 12.dp)
                        MeloSkeletonLine(fraction = 0.58f, height = 20.dp)
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            MeloSkeletonLine(fraction = 0.22f, height = 30.dp)
                            MeloSkeletonBlock(
                                modifier = Modifier.size(width = 88.dp, height = 28.dp),
                                shape = RoundedCornerShape(50),
                            )
                        }
                    }
                    // Only pending-detail adds this panel: a row of four equal columns, each a
                    // circle and a label line, then a 10.dp bar and three short lines.
                    if (kind == "pending-detail") {
                        FinanceSkeletonPanel {
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                repeat(4) {
                                    Column(
                                        modifier = Modifier.weight(1f),
                                        verticalArrangement = Arrangement.spacedBy(4.dp),
                                    ) {
                                        MeloSkeletonBlock(
                                            modifier = Modifier.size(18.dp),
                                            shape = CircleShape,
                                        )
                                        MeloSkeletonLine(fraction = 0.70f, height = 10.dp)
                                    }
                                }
                            }
                            MeloSkeletonBlock(modifier = Modifier.fillMaxWidth().height(10.dp))
                            MeloSkeletonLine(fraction = 0.38f)
                            MeloSkeletonLine(fraction = 0.44f)
                            MeloSkeletonLine(fraction = 0.38f)
                        }
                    }
                    FinanceSkeletonPanel {
                        repeat(if (kind == "pending-detail") 3 else 4) {
                            Row(
                                modifier = Modifier.fillMaxWidth().heightIn(min = 48.dp),
                                horizontalArrangement = Arrangement.spacedBy(12.dp),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                MeloSkeletonLine(
                                    modifier = Modifier.weight(1f),
                                    fraction = 0.70f,
                                    height = 12.dp,
                                )
                                MeloSkeletonLine(
                                    modifier = Modifier.weight(1.2f),
                                    fraction = 0.80f,
                                    height = 12.dp,
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
