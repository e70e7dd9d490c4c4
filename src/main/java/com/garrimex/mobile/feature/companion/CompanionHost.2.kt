/*
 * Renders the companion area by choosing one screen from `state.route` inside a width-aware box.
 * Notifications, Catalog, Security (when an account component and its state exist) and ProfileEdit
 * each draw their own screen and return early. Every other route falls through to a shared
 * pull-to-refresh `LazyColumn` with a route header and route-specific items. The composable holds
 * no business state: every user action goes out as a `CompanionEvent` or a passed-in callback, and
 * scroll positions are saved back through `onEvent`. The only local UI state is the logout
 * confirmation flag and the action notice flag, and both exist only past the Notifications and
 * Catalog returns.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.GarriMexPullToRefresh
import com.garrimex.mobile.core.ui.studioBottomClearance
import com.garrimex.mobile.feature.account.AccountCenterComponent
import com.garrimex.mobile.feature.auth.AccountLocaleState
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionList
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeState

import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Width cap for the notifications pull-to-refresh. It is also the breakpoint for `wide` in the
 * profile editor, so a 720dp window counts as wide and a 719dp window does not.
 */
internal val MaxPullRefreshWidth = 720.dp
/**
 * Breakpoint below which the logout dialog is drawn narrow and list routes are capped at this
 * width. Below 600dp this cap is wider than the window, so it does not limit anything there.
 */
internal val CompactPullRefreshWidth = 600.dp
/**
 * Cap for non-profile list routes once the window is at least 600dp wide.
 */
internal val WidePullRefreshWidth = 840.dp
/**
 * Cap for the Profile route at every window size, and for the profile editor column when `wide` is
 * true.
 */
internal val ProfilePullRefreshWidth = 1_100.dp
/**
 * Editor column cap when the window is narrower than `MaxPullRefreshWidth`.
 */
internal val EditorWidth = 760.dp

/**
 * Dispatches on `state.route` and returns early after drawing a full-screen route, so later
 * branches and their remembered state are composed only for routes that are not handled above
 * them. `component` is optional: without it, Security falls through to the list path and shows an
 * unavailable message. Without `actions`, the copy and mail profile actions do nothing.
 */
@Composable
fun CompanionHost(
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
    logout: () -> Unit,
    onSecurityLink: (String, String) -> Unit,
    onNavigate: (CompanionRoute) -> Unit,
    onOpenUrl: (String) -> Unit,
    onShareProfile: (String) -> Unit,
    onMarkNotificationRead: (String) -> Unit,
    onOpenNotification: (String) -> Unit,
    onDeleteNotification: (String) -> Unit,
    releaseIntakeState: ReleaseIntakeState,
    intakeSubmissions: IntakeSubmissionList,
    onStartReleaseIntake: () -> Unit,
    onOpenIntakeSubmissions: () -> Unit,
    onRefreshIntake: () -> Unit,
    onOpenIntakeSubmission: (String) -> Unit,
    onDismissIntake: () -> Unit,
    onRetryIntake: () -> Unit,
    modifier: Modifier = Modifier,
    component: AccountCenterComponent? = null,
    accountLocale: AccountLocaleState? = null,
    actions: PlatformActions? = null,
) {
    // Both are computed for every route but are read only by the list header further down.
    val title = routeTitle(state.route)
    val subtitle = routeSubtitle(state.route)
    // Shared by every branch, so each screen's back control sends the same `CompanionEvent.Back`.
    val back = { onEvent(CompanionEvent.Back) }
    // `BoxWithConstraints` supplies `maxWidth`, which later picks the narrow or wide dialog, the
    // editor width and the list width cap.
    BoxWithConstraints(modifier.fillMaxSize()) {
        if (state.route == CompanionRoute.Notifications) {
            val notifications = state.notifications
            val notificationsData = if (notifications is LoadState.Data) notifications else null
            // The pull indicator spins only for a refresh of the first page. For example, data
            // marked refreshing while `notificationPage` is 3 gives false, so loading more pages
            // does not show the top spinner.
            val refreshing =
                notificationsData != null && notificationsData.refreshing && state.notificationPage == 1
            GarriMexPullToRefresh(
                refreshing = refreshing,
                onRefresh = { onEvent(CompanionEvent.RefreshCurrentRoute) },
                modifier = Modifier
                    .widthIn(max = MaxPullRefreshWidth)
                    .fillMaxHeight()
                    .align(Alignment.TopCenter)
                    .windowInsetsPadding(
                        WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
                    ),
            ) {
                NotificationsBody(
                    notificationsData,
                    state.notificationPage,
                    state.notificationMarkReadId,
                    state.notificationDeleteId,
                    onBack = back,
                    onRead = onMarkNotificationRead,
                    onOpen = onOpenNotification,
                    onDelete = onDeleteNotification,
                    onOpenUrl = onOpenUrl,
                    onNavigate = onNavigate,
                    onEvent = onEvent,
                )
            }
            // Returning here skips everything below, including the logout and notice state, for
            // this route.
            return@BoxWithConstraints
        }
        // Catalog hands the whole screen to the library screen. Library and takedown events are
        // wrapped into `CompanionEvent`s, and the intake callbacks pass straight through.
        if (state.route == CompanionRoute.Catalog) {
            MeloLibraryScreen(
                state = state.library,
                onEvent = { onEvent(CompanionEvent.Library(it)) },
                onReleaseOpen = { releaseId ->
                    onEvent(CompanionEvent.OpenRelease(releaseId))
                },
                takedownContent = {
                    MeloTakedownScreen(state.takedowns) { onEvent(CompanionEvent.Takedown(it)) }
                },
                actions = actions,
                onStartReleaseIntake = onStartReleaseIntake,
                onOpenIntakeSubmissions = onOpenIntakeSubmissions,
                onRefreshIntake = onRefreshIntake,
                releaseIntakeState = releaseIntakeState,
                intakeSubmissions = intakeSubmissions,
                onOpenIntakeSubmission = onOpenIntakeSubmission,
                onDismissIntake = onDismissIntake,
                onRetryIntake = onRetryIntake,
            )
            return@BoxWithConstraints
        }
        // These `remember` calls run only on routes that get past the two early returns above.
        // Moving to Notifications or Catalog drops them, so a pending logout prompt or an open
        // notice does not survive that switch.
        var pendingLogout by remember { mutableStateOf(false) }
        var notice by remember { mutableStateOf<ProfileAction?>(null) }
        val strings = LocalMeloStrings.current
        val avatarController = LocalProfileAvatarPicker.current
        // Stays null when no component is supplied. Collecting it here makes this composable
        // recompose when the account state changes.
        val accountState = component?.state?.collectAsState()?.value
        // Keyed on `securityLoaded`, so the effect runs again when that flag changes. It reads
        // `component.state.value` directly to test the current flag at launch time, and calls
        // `loadSecurity` only while on Security with security not yet loaded.
        LaunchedEffect(component, state.route, accountState?.securityLoaded) {
            if (
                state.route == CompanionRoute.Security &&
                component != null &&
                !component.state.value.securityLoaded
            ) {
                component.loadSecurity()
            }
        }
        // All three must be present. If `component` is null, Security continues to the list path,
        // where its item shows the unavailable text.
        if (state.route == CompanionRoute.Security && component != null && accountState != null) {
            NativeSecurityScreen(
                state.securityForm,
                accountState,
                back,
                component::loadSecurityForm,
                component::leaveSecurityForm,
                component::openSecurityDetail,
                { onEvent(CompanionEvent.SecurityCurrentPasswordChanged(it)) },
                { onEvent(CompanionEvent.SecurityPasswordChanged(it)) },
                { onEvent(CompanionEvent.SecurityConfirmationChanged(it)) },
                { onEvent(CompanionEvent.SecuritySubmit) },
                component::revokeSecurityDevice,
                component::closeSecurityDetail,
                onSecurityLink,
                component::retrySecurity,
                { component.loadSecurity(refresh = true) },
                component::onSecurityResult,
                {
                    // The component leaves security first, then the form fields held in
                    // `CompanionState` are cleared through the event.
                    component.leaveSecurity()
                    onEvent(CompanionEvent.SecurityFormCleared)
                },
            )
            return@BoxWithConstraints
        }
        // Keyed on the callbacks, `actions` and `strings`, so one function instance is reused
        // until one of them changes. The function writes the `pendingLogout` and `notice` state
        // declared above, which triggers recomposition.
        val handleProfileAction = remember(
            onEvent,
            onNavigate,
            onOpenUrl,
            onShareProfile,
            component,
            actions,
            strings,
        ) {
            fun(action: ProfileAction) {
                when (action) {
                    // Logout does not happen here; it only raises the confirmation dialog below,
                    // and `logout()` runs on confirm.
                    ProfileAction.Logout -> pendingLogout = true
                    // These three actions only open `AccountActionNotice`; nothing is sent to
                    // `onEvent`.
                    ProfileAction.WebReview, ProfileAction.OpenEdit, ProfileAction.Notice ->
                        notice = action

                    // Copy and mail are handled locally through the platform actions. When
                    // `actions` is null, both do nothing.
                    ProfileAction.CopyEmail -> actions?.copyText(strings[MeloText.SupportEmail])
                    // Every action not matched above is forwarded as
                    // `CompanionEvent.ProfileAction`.
                    ProfileAction.EmailSupport -> actions?.openExternalUrl("mailto:$SupportEmailAddress")
                    else -> onEvent(CompanionEvent.ProfileAction(action))
                }
            }
        }
        // The dialog is composed before the route content, and both confirm and dismiss clear the
        // flag. A 599dp window gets the narrow layout; a 600dp window gets the wide one.
        if (pendingLogout) {
            val narrow = maxWidth < CompactPullRefreshWidth
            AccountConfirmation(
                title = strings[MeloText.LogoutQuestion],
                message = strings[MeloText.LogoutDetail],
                destructive = strings[MeloText.Logout],
                onConfirm = {
                    pendingLogout = false
                    logout()
                },
                onDismiss = { pendingLogout = false },
                wide = !narrow,
            )
        }
        // Used only by the profile editor. For example, 700dp gives the 760dp editor cap and a
        // non-wide skeleton, while 720dp gives the 1,100dp cap.
        val wide = maxWidth >= MaxPullRefreshWidth
        // Defined as a lambda but invoked only in the ProfileEdit branch. That is why the
        // `ProfileEdit` casts inside it hold.
        val profileEditContent: @Composable () -> Unit = {
            // A summary profile is not editable: show the load failure, or keep loading.
            val profileLoad: LoadState<Profile> = if (state.profileDataIsSummary) {
                // A stored failure becomes an error with retry; otherwise the editor keeps showing
                // its skeleton.
                state.profileLoadFailure?.let { LoadState.Error(it) } ?: LoadState.Loading
            } else {
                state.profileData
            }
            if (profileLoad !is LoadState.Data) {
                // The non-data path draws the editor header, then the skeleton or the error inside
                // a scrollable column.
                Column(
                    modifier = Modifier
                        .widthIn(max = if (wide) ProfilePullRefreshWidth else EditorWidth)
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .studioBottomClearance()
                        .padding(20.dp),
                    verticalArrangement = Arrangement.spacedBy(18.dp),
                ) {
                    ProfileEditHeader((state.route as CompanionRoute.ProfileEdit).screen, false, back)
                    // The data block is empty because `profileLoad` is never `Data` in this
                    // branch; only the retry and skeleton slots can show.
                    profileLoad.render(
                        onRetry = { onEvent(CompanionEvent.RefreshCurrentRoute) },
                        skeleton = {
                            ProfileEditorSkeleton((state.route as CompanionRoute.ProfileEdit).screen, wide)
                        },
                    ) { }
                }
            } else {
                profileLoad.render {
                    // Null when no avatar picker is provided. When a picker exists, the remembered
                    // lambda does nothing if the original profile has no id.
                    val onPickAvatar: (() -> Unit)? = avatarController?.let { controller ->
                        remember(state, controller) {
                            {
                                state.profile.original?.id?.let { id -> controller.pick(id) }
                            }
                        }
                    }
                    ProfileEditScreen(
                        (state.route as CompanionRoute.ProfileEdit).screen,
                        state.profile,
                        { onEvent(CompanionEvent.ProfileDisplayNameChanged(it)) },
                        { onEvent(CompanionEvent.ProfileLocaleChanged(it)) },
                        { key, value -> onEvent(CompanionEvent.ProfileSocialChanged(key, value)) },
                        { onEvent(CompanionEvent.ProfileSaveSubmitted) },
                        back,
                        { field, value -> onEvent(CompanionEvent.ProfileFieldChanged(field, value)) },
                        { onEvent(CompanionEvent.ProfileGenreToggled(it)) },
                        { onEvent(CompanionEvent.ProfileDiscardConfirmed) },
                        { onEvent(CompanionEvent.ProfileDiscardCancelled) },
                        { onEvent(CompanionEvent.ProfileEditorUiChanged(it)) },
                        { onEvent(CompanionEvent.ProfileGenresCancelled) },
                        accountLocale,
                        onPickAvatar,
                    ) {
                        // Data can be on screen while a later read failed. In that case a failure
                        // notice with retry is shown inside the editor.
                        if (state.profileLoadFailure != null) {
                            ProfileReadFailureNotice { onEvent(CompanionEvent.RefreshCurrentRoute) }
                        }
                    }
                }
            }
        }
        if (state.route is CompanionRoute.ProfileEdit) {
            profileEditContent()
            return@BoxWithConstraints
        }
        // `rememberLazyListState` reads its initial index and offset only on first composition.
        // Wrapping it in `key(scrollKey)` builds a fresh list state whenever the key changes, so
        // each route starts from its own saved position.
        val scrollKey = state.route.scrollKey()
        val initialScroll = scrollPositionFor(state, state.route)
        key(scrollKey) {
            val listState = rememberLazyListState(
                initialFirstVisibleItemIndex = initialScroll.index,
                initialFirstVisibleItemScrollOffset = initialScroll.offset,
            )
            // Index and offset are observed together, and `distinctUntilChanged` drops repeats.
            // Each real change is saved under `scrollKey`, which is where `scrollPositionFor`
            // reads the start position on a later visit.
            LaunchedEffect(listState, scrollKey) {
                snapshotFlow {
                    ScrollPosition(
                        listState.firstVisibleItemIndex,
                        listState.firstVisibleItemScrollOffset,
                    )
                }
                    .distinctUntilChanged()
                    .collect { position ->
                        onEvent(
                            CompanionEvent.SaveCurrentScroll(
                                scrollKey,
                                position,
                            ),
                        )
                    }
            }
            val refreshing = state.activeRouteIsRefreshing()
            // Profile always gets 1,100dp. Otherwise a 500dp window gets the 600dp cap and an
            // 800dp window gets the 840dp cap.
            val maxRefreshWidth =
                when {
                    state.route == CompanionRoute.Profile -> ProfilePullRefreshWidth
                    maxWidth < CompactPullRefreshWidth -> CompactPullRefreshWidth
                    else -> WidePullRefreshWidth
                }
            GarriMexPullToRefresh(
                refreshing = refreshing,
                onRefresh = { onEvent(CompanionEvent.RefreshCurrentRoute) },
                modifier = Modifier
                    .widthIn(max = maxRefreshWidth)
                    .fillMaxHeight()
                    .align(Alignment.TopCenter),
            ) {
                // Bottom padding of 92dp plus `studioBottomClearance` keeps the last items clear
                // of whatever the clearance modifier reserves.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().studioBottomClearance(),
                    state = listState,
                    contentPadding = PaddingValues(
                        top = 20.dp,
                        bottom = 92.dp,
                    ),
                ) {
                    // A fixed key keeps the header item identity stable across content changes.
                    item(key = "route-header") {
                        Box(
                            modifier = Modifier.padding(horizontal = 20.dp),
                            contentAlignment = Alignment.TopCenter,
                        ) {
                            Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                                CompanionHeader(title, subtitle, back)
                                Spacer(Modifier.height(18.dp))
                                // The smart cast to `Notice` lets `message` be read directly
                                // below; the card appears only for that action state.
                                if (state.actionState is CompanionActionState.Notice) {
                                    LiftedCard {
                                        Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                            Icon(MeloIcons.Info, contentDescription = null)
                                            Text(
                                                text = state.actionState.message,
                                                style = MaterialTheme.typography.bodySmall,
                                                maxLines = 2,
                                                overflow = TextOverflow.Ellipsis,
                                            )
                                        }
                                    }
                                    Spacer(Modifier.height(12.dp))
                                }
                                // The data slot is empty, so on every list route the header shows
                                // only the profile skeleton while loading or an error with retry;
                                // loaded data adds nothing here.
                                state.profileData.render(
                                    onRetry = { onEvent(CompanionEvent.RefreshCurrentRoute) },
                                    skeleton = {
                                        CompanionProfileSkeleton(companionListKind(state.route), state.route)
                                    },
                                ) { }
                            }
                        }
                    }
                    // Notifications, Catalog and ProfileEdit have already returned above. Their
                    // branches exist only to keep this `when` exhaustive.
                    when (val route = state.route) {
                        CompanionRoute.Profile -> profileContent(
                            load = state.profileData,
                            onEvent = { onEvent(CompanionEvent.RefreshCurrentRoute) },
                            onAction = handleProfileAction,
                        )

                        is CompanionRoute.List -> listContent(
                            state = when (route.kind) {
                                // The notifications kind passes an empty list that keeps only the
                                // load state, and Catalog passes null. The other kinds map each
                                // loaded page to its display strings.
                                CompanionListKind.Notifications -> state.notifications.map { emptyList() }
                                CompanionListKind.Releases ->
                                    state.releases.map { page -> page.data.map(ReleaseItem::title) }
                                CompanionListKind.Artists ->
                                    state.artists.map { page -> page.data.map(ArtistItem::name) }
                                CompanionListKind.Notices ->
                                    state.notices.map { page -> page.data.map(NoticeItem::subject) }
                                CompanionListKind.Catalog -> null
                            },
                            load = state.profileData,
                            loadMore = { onEvent(CompanionEvent.LoadMoreCurrentList) },
                            onRetry = {
                                onEvent(
                                    CompanionEvent.RefreshCurrentRoute,
                                )
                            },
                        )

                        is CompanionRoute.Detail -> item {
                            // Detail routes show only the title and subtitle carried on the route
                            // itself.
                            Text(
                                route.title,
                                style = MaterialTheme.typography.titleMedium,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            Text(
                                route.subtitle,
                                style = MaterialTheme.typography.bodySmall,
                                color = MeloPalette.Muted,
                            )
                        }

                        // This is reached only when the Security screen could not be drawn. The
                        // unavailable text shows when `component` is null; otherwise the item is
                        // empty.
                        CompanionRoute.Security -> item {
                            if (component == null) {
                                Text(LocalMeloStrings.current[MeloText.SecurityUnavailable])
                            }
                        }

                        // Unreachable because of the early returns above.
                        CompanionRoute.Notifications -> Unit
                        CompanionRoute.Catalog -> Unit
                        is CompanionRoute.ProfileEdit -> Unit
                    }
                }
                // Drawn only on this list path, inside the pull-to-refresh, and open while a
                // notice action is pending. Dismissing it clears `notice`.
                AccountActionNotice(
                    openNotice = notice != null,
                    onDismiss = { notice = null },
                )
            }
        }
    }
}
