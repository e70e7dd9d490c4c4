package com.garrimex.mobile.feature.companion

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.garrimex.mobile.core.platform.PlatformActions

// Top-level code of the companion host: the screen builders for the release,
// notifications and profile routes, the route key and scroll position lookups,
// and the helpers that decide whether a route is refreshing and how far a pull
// distance grows after a nested scroll.
@Composable
private fun ReleaseDetailScreen(
    release: ReleaseDetail,
    onBack: () -> Unit,
    onEvent: (CompanionEvent) -> Unit,
    state: CompanionState,
    actions: PlatformActions,
) {
    // Only valid while the route is a Release, because the route is cast to Release to supply the
    // release id and any other route makes the cast throw.
    MeloReleaseDetail(release, onBack, onOpenTrack = {
        onEvent(CompanionEvent.OpenTrack((state.route as CompanionRoute.Release).id, it.id))
    }, actions = actions, onOpenTakedown = { onEvent(CompanionEvent.OpenTakedown(it)) })

}

@Composable
private fun EmptyNotificationsScreen(
    title: String,
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
    listState: MutableState<ScrollPosition>,
) {
    // Tabs stay visible so the unread filter can still be switched while the list is empty.
    NotificationsScreen(
        items = emptyList(),
        title = title,
        unreadOnly = state.notificationUnread,
        onUnreadOnlyChange = { onEvent(CompanionEvent.NotificationUnreadChanged(it)) },
        showTabs = true,
        listState = listState,
        onOpen = {},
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
    NotificationsScreen(
        items = notifications,
        title = title,
        pageMeta = (state.notifications as? LoadState.Data<*>)?.page,
        unreadOnly = state.notificationUnread,
        onUnreadOnlyChange = { onEvent(CompanionEvent.NotificationUnreadChanged(it)) },
        onPage = { onEvent(CompanionEvent.NotificationPageRequested(it)) },
        pageErrorMessage = state.notificationPageFailure,
        onRetryPage = { onEvent(CompanionEvent.RetryPagedLoad) },
        listState = listState,
        onOpen = { id -> onEvent(CompanionEvent.NotificationRead(id)) },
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
    ProfileScreen(
        profile = profile,
        panelTitle = title,
        panelSubtitle = subtitle,
        usingFallback = state.profileDataIsSummary && state.profileLoadFailure == null,
        onEvent = onEvent,
    )
}


/**
 * Release, Track and ProfileEdit keys carry their ids, so each release, track or edit screen keeps
 * its own scroll position instead of sharing one.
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
 * A route with no saved entry starts at the top.
 */
fun CompanionState.scrollPositionFor(route: CompanionRoute): ScrollPosition =
    scroll[route.scrollKey()] ?: ScrollPosition(0, 0)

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
 * Only loaded data with its refreshing flag set counts, so first loads and errors never report
 * refreshing.
 */
private fun LoadState<*>.isRefreshing(): Boolean = this is LoadState.Data<*> && refreshing

/**
 * With 30 px already pulled, a leftover of 12 gives 42, and a leftover of -5 or 0 gives 0. A
 * negative current distance with a small leftover is clamped up to 0.
 */
fun companionPullRefreshDistanceAfterNestedScroll(
    currentDistancePx: Float,
    availableY: Float,
): Float {
    // Only a positive leftover drag adds to the pull distance; anything else
    // resets it to zero.
    return if (availableY > 0f) (currentDistancePx + availableY).coerceAtLeast(0f) else 0f
}
