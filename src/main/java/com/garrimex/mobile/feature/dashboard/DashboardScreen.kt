/*
 * Builds the creator dashboard. DashboardScreen passes its state and callbacks on to
 * MeloHomeScreen, while the top-level helpers build the plain strings and header visuals the
 * dashboard shows. dashboardText joins the greeting with a release-work summary that
 * dashboardReleaseWorkPresentation derives from per-kind action counts, labelled by
 * dashboardActionCountLabel. The local hour defaults to the device clock in the system time zone.
 * The helpers hold no shared state.
 */
package com.garrimex.mobile.feature.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.DashboardAction
import com.garrimex.mobile.core.model.DashboardActionCount
import com.garrimex.mobile.core.model.DashboardActionCountKind
import com.garrimex.mobile.core.model.DashboardActionKind
import com.garrimex.mobile.feature.companion.SecureUrl
import kotlin.time.Clock
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime

@Suppress("UNUSED_PARAMETER")
@Composable
internal fun DashboardScreen(
    creator: Creator,
    state: DashboardUiState,
    reduceMotion: Boolean,
    onRefresh: () -> Unit,
    onRetry: () -> Unit,
    onLogout: () -> Unit,
    onScrollChanged: (Int, Int) -> Unit,
    onChartCurrencySelected: (String) -> Unit,
    onChartPointSelected: (Int) -> Unit,
    onChartRevealConsumed: () -> Unit,
    onDashboardActionSelected: (DashboardAction) -> Unit = {},
    onViewAllNextWork: () -> Unit = {},
    onWithdraw: () -> Unit = {},
    onEarnings: () -> Unit = {},
    onSearch: () -> Unit = {},
    onProfile: () -> Unit = {},
    onNotifications: () -> Unit = {},
    onPromotion: (() -> Unit)? = null,
    rankings: RankingsState = RankingsState(),
    onRankingSelected: (RankingQuery) -> Unit = {},
    onRankingRetry: (RankingQuery) -> Unit = {},
    onSeeAllRankings: (RankingKind) -> Unit = {},
    onReleaseSelected: (String) -> Unit = {},
    localHour: Int = currentLocalHour(),
    modifier: Modifier = Modifier,
    avatar: SecureUrl? = null,
    onAvatarRefresh: () -> Unit = {},
) {
    // Arguments before onSearch are passed by position, so their order must match MeloHomeScreen's
    // parameter list exactly. The localHour default is evaluated again on each call that omits it.
    MeloHomeScreen(
        creator,
        state,
        rankings,
        localHour,
        onRefresh,
        onRetry,
        onScrollChanged,
        onChartCurrencySelected,
        onChartPointSelected,
        onRankingSelected,
        onRankingRetry,
        onSeeAllRankings,
        onReleaseSelected,
        onEarnings,
        onWithdraw,
        onPromotion,
        onProfile,
        onNotifications,
        modifier,
        avatar,
        onAvatarRefresh,
        reduceMotion,
        onSearch = onSearch,
    )
}

fun dashboardGreeting(displayName: String, localHour: Int): String {
    // Any hour outside 0..23, such as 24 or -1, throws IllegalArgumentException before a greeting
    // is built.
    require(localHour in 0..23) { "Local hour must be between 0 and 23." }
    // Hours 0..11 give morning and 12..16 give afternoon, so hour 17 produces "Good evening, "
    // followed by the display name.
    val daypart = when (localHour) {
        in 0..11 -> "morning"
        in 12..16 -> "afternoon"
        else -> "evening"
    }
    return "Good $daypart, $displayName"
}

fun dashboardHeaderNotificationsActionVisual(): DashboardHeaderActionVisual =
    DashboardHeaderActionVisual(
        "Notifications",
        "notifications",
        false,
    )

fun dashboardHeaderSearchActionVisual(): DashboardHeaderActionVisual =
    DashboardHeaderActionVisual(
        "Search",
        "search",
        false,
    )

fun dashboardReadOnlyReleaseNotice(): String =
    "Release creation and editing are available on Members web. Mobile shows the read-only release catalog."

/**
 * The when has no else branch, so adding a DashboardActionKind fails to compile until it gets a
 * label here.
 */
fun dashboardAttentionActionLabel(action: DashboardAction): String = when (action.kind) {
    DashboardActionKind.CHANGES_REQUESTED -> "View releases"
    DashboardActionKind.DRAFT -> "View releases"
    DashboardActionKind.AWAITING_REVIEW -> "View status"
}

/**
 * The threshold is inclusive and measured in pixels, so exactly 96f triggers while 95.9f does not.
 */
fun shouldTriggerDashboardPullRefresh(distancePx: Float): Boolean =
    distancePx >= 96f

internal fun dashboardReleaseWorkPresentation(actionCounts: List<DashboardActionCount>): DashboardReleaseWorkPresentation {
    // If a kind appears more than once, associate keeps only the last entry's count.
    val countsByKind = actionCounts.associate { it.kind to it.count }
    // Only positive counts are listed, in a fixed order.
    val detail = listOf(
        DashboardActionCountKind.DRAFTS,
        DashboardActionCountKind.CHANGES_REQUESTED,
        DashboardActionCountKind.AWAITING_REVIEW,
    ).mapNotNull { kind ->
        countsByKind[kind]?.takeIf { it > 0 }?.let { "$it ${dashboardActionCountLabel(kind)}" }
    }.joinToString(" \u00b7 ").ifBlank { "All release work is clear" }
    // The total sums every entry, including repeated kinds and non-positive counts that the detail
    // leaves out. Counts 2 and 1 give "3 releases", a single 1 gives "1 release", and an empty
    // list gives "0 releases".
    val total = actionCounts.sumOf { it.count }
    return DashboardReleaseWorkPresentation(
        "Release work",
        "$total ${if (total == 1) "release" else "releases"}",
        detail,
        DashboardReleaseWorkTarget.Studio,
    )
}

fun dashboardText(
    creator: Creator,
    localHour: Int,
    actionCounts: List<DashboardActionCount> = emptyList(),
): String {
    val presentation = dashboardReleaseWorkPresentation(actionCounts)
    // The result is four newline-separated lines: the greeting, "Release work", the release count
    // and the detail text.
    return listOf(
        dashboardGreeting(creator.displayName, localHour),
        presentation.eyebrow,
        presentation.value,
        presentation.detail,
    ).joinToString("\n")
}

private fun dashboardActionCountLabel(kind: DashboardActionCountKind): String = when (kind) {
    DashboardActionCountKind.DRAFTS -> "Drafts"
    DashboardActionCountKind.CHANGES_REQUESTED -> "Changes requested"
    DashboardActionCountKind.AWAITING_REVIEW -> "Awaiting review"
}

/**
 * The hour comes from toLocalDateTime and is always in 0..23, so it meets dashboardGreeting's
 * require.
 */
private fun currentLocalHour(): Int =
    Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).hour
