/*
 * Builds the companion feature's root composable and the small helpers around it. CompanionHost
 * starts a security-loading effect tied to the route, then passes every state value and callback
 * unchanged into CompanionHostContent, together with its box constraints scope. The screen
 * builders wrap the release, notifications and profile screens and turn their UI callbacks into
 * CompanionEvent values sent through onEvent. Each route maps to a string key, and that key looks
 * up the route's saved scroll position in state.scroll. Other helpers report whether the active
 * route's data is refreshing and work out the pull-to-refresh distance after a nested scroll.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.feature.account.AccountCenterComponent
import com.garrimex.mobile.feature.account.LegalKind
import com.garrimex.mobile.feature.auth.AccountLocaleState
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionList
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeState
import androidx.compose.runtime.MutableState

// Lays out the companion screen inside a BoxWithConstraints and hands its state and
// callbacks, together with the constraints scope, to the content composable.
@Composable
internal fun CompanionHost(
    state: CompanionState,
    workspaceName: String,
    onEvent: (CompanionEvent) -> Unit,
    platformActions: PlatformActions,
    appVersion: String = "",
    modifier: Modifier = Modifier,
    onGrowthRoute: (GrowthRoute) -> Unit = {},
    onFinanceRoute: (FinanceScreen) -> Unit,
    onNotificationReport: (String) -> Unit = {},
    onNotificationPayout: (String) -> Unit = {},
    onNotificationIntake: (String) -> Unit = {},
    onNewRelease: (() -> Unit)? = null,
    onResumeIntake: () -> Unit = {},
    onDiscardIntake: () -> Unit = {},
    intakeDraft: ReleaseIntakeState? = null,
    intakeSubmissions: IntakeSubmissionList? = null,
    onOpenIntakeReceipt: (String) -> Unit = {},
    onRetrySubmissions: () -> Unit = {},
    onMoreSubmissions: () -> Unit = {},
    onLogout: () -> Unit = {},
    onBack: () -> Unit,
    localeState: AccountLocaleState? = null,
    accountCenter: AccountCenterComponent? = null,
    onGoogleChange: (Boolean, Boolean) -> Unit = { _, _ -> },
    onLegal: (LegalKind) -> Unit = {}
) {
    // The effect restarts whenever the route or the accountCenter instance changes, so
    // loadSecurityIfNeeded always sees the current pair. Compose cancels it when the host leaves
    // composition.
    LaunchedEffect(state.route, accountCenter) { loadSecurityIfNeeded(state, accountCenter) }
    BoxWithConstraints(modifier = modifier.fillMaxSize()) {
        // Passing scope = this hands over the BoxWithConstraintsScope, so the content can read the
        // available maxWidth and maxHeight.
        CompanionHostContent(
            state = state,
            onEvent = onEvent,
            platformActions = platformActions,
            onNewRelease = onNewRelease,
            onResumeIntake = onResumeIntake,
            onDiscardIntake = onDiscardIntake,
            intakeDraft = intakeDraft,
            intakeSubmissions = intakeSubmissions,
            onOpenIntakeReceipt = onOpenIntakeReceipt,
            onRetrySubmissions = onRetrySubmissions,
            onMoreSubmissions = onMoreSubmissions,
            accountCenter = accountCenter,
            onBack = onBack,
            onGoogleChange = onGoogleChange,
            onLogout = onLogout,
            onFinanceRoute = onFinanceRoute,
            onGrowthRoute = onGrowthRoute,
            onLegal = onLegal,
            onNotificationReport = onNotificationReport,
            onNotificationIntake = onNotificationIntake,
            onNotificationPayout = onNotificationPayout,
            localeState = localeState,
            workspaceName = workspaceName,
            appVersion = appVersion,
            scope = this
        )
    }
}

/**
 * This is a raw pixel value, not dp, so the same threshold is a shorter physical drag on denser
 * screens.
 */
public const val CompanionPullRefreshThresholdPx: Float = 96f

// Top-level code of the companion host: the screen builders for the release,
// notifications and profile routes, the route key and scroll position lookups,
// and the helpers that decide whether a route is refreshing and how far a pull
// distance grows after a nested scroll.
@Composable
internal fun ReleaseDetailScreen(
    release: ReleaseDetail,
    onBack: () -> Unit,
    onEvent: (CompanionEvent) -> Unit,
    state: CompanionState,
    actions: PlatformActions,
) {
    // The track callback casts state.route to CompanionRoute.Release, so this screen must only be
    // composed while the route is a Release. Any other route throws a ClassCastException on the
    // first track tap.
    MeloReleaseDetail(release, onBack, onTrack = {
        onEvent(CompanionEvent.OpenTrack((state.route as CompanionRoute.Release).id, it.id))
    }, actions = actions, onTakedown = { onEvent(CompanionEvent.OpenTakedown(it)) })

}

/**
 * The notification list is always empty here, and opening or reading does nothing. Only the
 * unread-only toggle sends an event.
 */
@Composable
private fun EmptyNotificationsScreen(
    title: String,
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
    listState: MutableState<ScrollPosition>,
) {
    NotificationsScreen(
        items = emptyList(),
        workspaceName = title,
        unreadOnly = state.notificationUnread,
        onUnreadChanged = { onEvent(CompanionEvent.NotificationUnreadChanged(it)) },
        onOpen = {},
        onRead = {},
    )
}

@Composable
private fun NotificationsPagedScreen(
    title: String,
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
    listState: MutableState<ScrollPosition>,
    notifications: List<Notification>,
) {
    // The page comes from state.notifications only when it is LoadState.Data, and is null in every
    // other state. Page requests, retries and reads are each sent as their own CompanionEvent.
    NotificationsScreen(
        items = notifications,
        workspaceName = title,
        page = (state.notifications as? LoadState.Data<*>)?.page,
        unreadOnly = state.notificationUnread,
        onUnreadChanged = { onEvent(CompanionEvent.NotificationUnreadChanged(it)) },
        onPageRequested = { onEvent(CompanionEvent.NotificationPageRequested(it)) },
        pagedFailure = state.notificationPageFailure,
        onRetry = { onEvent(CompanionEvent.RetryPagedLoad) },
        onRead = { id -> onEvent(CompanionEvent.NotificationRead(id)) },
    )
}

@Composable
private fun ProfilePaneScreen(
    profile: Profile,
    title: String,
    subtitle: String,
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
) {
    // detailsPending is true only while the profile is still a summary and has no load failure. A
    // summary whose load failed gives false. Actions whose companionEvent() returns null send
    // nothing.
    ProfileScreen(
        profile = profile,
        workspaceName = title,
        appVersion = subtitle,
        detailsPending = state.profileDataIsSummary && state.profileLoadFailure == null,
        onAction = { action -> action.companionEvent()?.let(onEvent) },
    )
}


/**
 * Release, Track and ProfileEdit keys include their ids, so each item keeps its own scroll. For
 * example, releaseId r1 with trackId t2 gives "track:r1:t2". The when has no else branch, so a new
 * route will not compile until it has a key here.
 */
fun CompanionRoute.scrollKey(): String = when (this) {
    CompanionRoute.Home -> "home"
    CompanionRoute.Catalog -> "catalog"
    is CompanionRoute.Release -> "release:$id"
    is CompanionRoute.Track -> "track:$releaseId:$trackId"
    CompanionRoute.Search -> "search"
    CompanionRoute.Notifications -> "notifications"
    CompanionRoute.Profile -> "profile"
    is CompanionRoute.ProfileEdit -> "profile-edit:${screen.id}"
    CompanionRoute.Preferences -> "preferences"
    CompanionRoute.Security -> "security"
    CompanionRoute.TeamAccess -> "team-access"
    CompanionRoute.Devices -> "devices"
}

/**
 * A route with no saved entry starts at ScrollPosition(0, 0).
 */
fun CompanionState.scrollPositionFor(route: CompanionRoute): ScrollPosition =
    scroll[route.scrollKey()] ?: ScrollPosition(0, 0)

/**
 * Home, ProfileEdit and Security always report false. Every other route checks the load state that
 * backs its screen.
 */
private fun CompanionState.activeRouteIsRefreshing(): Boolean = when (route) {
    CompanionRoute.Home -> false
    CompanionRoute.Catalog -> catalog.isRefreshing()
    is CompanionRoute.Release -> release.isRefreshing()
    is CompanionRoute.Track -> track.isRefreshing()
    CompanionRoute.Search -> searchResults.isRefreshing()
    CompanionRoute.Notifications -> notifications.isRefreshing()
    CompanionRoute.Profile -> profileData.isRefreshing()
    is CompanionRoute.ProfileEdit -> false
    CompanionRoute.Preferences -> preferences.isRefreshing()
    CompanionRoute.Security -> false
    CompanionRoute.TeamAccess -> teamAccess.isRefreshing()
    CompanionRoute.Devices -> devices.isRefreshing()
}

/**
 * Only loaded data with its refreshing flag set counts. A first load or an error state is never
 * treated as refreshing.
 */
private fun LoadState<*>.isRefreshing(): Boolean = this is LoadState.Data<*> && refreshing

/**
 * For example, a current distance of 40 with availableY 30 gives 70, while availableY of 0 or -10
 * gives 0. The coerceAtLeast call only matters if currentDistancePx comes in negative.
 */
fun companionPullRefreshDistanceAfterNestedScroll(
    currentDistancePx: Float,
    availableY: Float,
): Float {
    // Only a positive leftover drag adds to the pull distance; anything else
    // resets it to zero.
    return if (availableY > 0f) (currentDistancePx + availableY).coerceAtLeast(0f) else 0f
}
