/*
 * Renders the companion area of the app from a CompanionState and sends every user choice back as
 * a CompanionEvent or as a call to a navigation callback (finance, growth, legal, notification
 * targets). CompanionHostContent chooses the screen by route: the inbox, the release library, the
 * profile list, or a scrolling column that hands every other route to CompanionContent. Most
 * loaded screens go through the generic render helper, which turns a LoadState into a skeleton, a
 * localized error with an optional retry, an empty-state text, or the real content. The host
 * remembers three state holders and passes them down: a logout-confirmation flag, an external-link
 * notice and a search notice. The first two drive dialogs drawn after the route content.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import com.garrimex.mobile.app.ProfileEditScreen
import com.garrimex.mobile.core.platform.PlatformActionResult
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.MeloText
import com.garrimex.mobile.core.ui.studioContentPadding
import com.garrimex.mobile.feature.account.AccountCenterComponent
import com.garrimex.mobile.feature.account.AccountCenterState
import com.garrimex.mobile.feature.account.LegalKind
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.StudioPrimaryAction
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.TextButton
import androidx.compose.runtime.collectAsState
import com.garrimex.mobile.feature.auth.AccountLocaleState
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionList
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeState

/**
 * Adapts the notifications LoadState to NotificationsScreen. When the state is not Data, data is
 * null, so the screen gets no items and no page. When tapped, a notice's actionUrl is resolved by
 * notificationTarget and passed to the matching callback.
 */
@Composable
private fun NotificationsSection(
    data: LoadState.Data<List<Notification>>?,
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
    onBack: () -> Unit,
    onReport: (String) -> Unit,
    onIntake: (String) -> Unit,
    onPayout: (String) -> Unit,
    onNavigate: (GrowthRoute) -> Unit,
    onFinance: (FinanceScreen) -> Unit,
) {
    Column {
        // The unread choice reloads the inbox with the backend's unread filter.
        NotificationTabs(if (state.notificationUnread) "unread" else "all") { tab ->
            onEvent(CompanionEvent.NotificationUnreadChanged(tab == "unread"))
        }
        // loading is true for Idle, for Loading, and for Data whose refreshing flag is set, so a
        // refresh keeps the old items visible while marked as loading. failure is set only in the
        // Error state.
        NotificationsScreen(
            items = data?.items.orEmpty(),
            unreadOnly = state.notificationUnread,
            onUnreadChanged = { onEvent(CompanionEvent.NotificationUnreadChanged(it)) },
            page = data?.page,
            inbox = state.inbox, loading = state.notifications is LoadState.Loading || state.notifications is LoadState.Idle || data?.refreshing == true, failure = (state.notifications as? LoadState.Error)?.failure,
            onRetry = { onEvent(CompanionEvent.RefreshCurrentRoute) },
            onCategoryChanged = { onEvent(CompanionEvent.NotificationCategoryChanged(it)) },
            onBack = onBack,
            onSettings = { onEvent(CompanionEvent.OpenPreferences) },
            onMarkAll = { onEvent(CompanionEvent.NotificationMarkAll) },
            onOpen = { notice ->
                when (val target = notificationTarget(notice.actionUrl)) {
                    is NotificationTarget.Companion -> onEvent(target.event)
                    is NotificationTarget.Report -> onReport(target.id)
                    is NotificationTarget.Intake -> onIntake(target.id)
                    is NotificationTarget.Payout -> onPayout(target.id)
                    is NotificationTarget.Muziclink -> onNavigate(GrowthRoute.PromotionDetail(target.id))
                    // A takedown notice sends two events in this order: open the catalog, then
                    // select the Takedown tab of the library that the catalog route shows.
                    NotificationTarget.Takedowns -> {
                        onEvent(CompanionEvent.OpenCatalog)
                        onEvent(CompanionEvent.Library(LibraryEvent.TabSelected(LibraryCategory.Takedown)))
                    }

                    NotificationTarget.Earnings -> onFinance(FinanceScreen.Earnings)
                    NotificationTarget.Withdraw -> onFinance(FinanceScreen.Withdrawal)
                    // If notificationTarget yields null, tapping the notice does nothing.
                    null -> Unit
                }
            }, onRead = { onEvent(CompanionEvent.NotificationRead(it)) },
            onPageRequested = { onEvent(CompanionEvent.NotificationPageRequested(it)) },
            pagedFailure = state.notificationPageFailure,
        )
    }
}

/** The All / Unread choice of the inbox: "all" or "unread". */
@Composable
private fun NotificationTabs(selected: String, onSelected: (String) -> Unit) {
    // The tab key ("all" or "unread"), not the label, is passed to onSelected. The selected tab's
    // label gets a bullet: with "unread" selected the buttons read "All" and "• Unread".
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        listOf("all" to "All", "unread" to "Unread").forEach { (tab, label) -> OutlinedButton(onClick = { onSelected(tab) }) { AutoText(if (selected == tab) "• $label" else label, maxLines = 1) } }
    }
}

// Accessors for the remembered state holders.
private fun MutableState<String>.read(): String = value

private fun MutableState<Boolean>.read(): Boolean = value

private fun MutableState<Boolean>.assign(value: Boolean) {
    this.value = value
}

private fun MutableState<String>.assign(value: String) {
    this.value = value
}

// Hides the confirmation before running the confirmed action.
private fun onDismissAndInvoke(action: () -> Unit, confirmVisible: MutableState<Boolean>) {
    confirmVisible.assign(false)
    action()
}

/**
 * Turns a ProfileAction into exactly one of these: a CompanionEvent, a finance, growth or legal
 * callback, an account-center call, or a write to one of the two host-owned state holders. It
 * never logs out directly. Logout only raises the confirmation flag, and the host's dialog calls
 * onLogout.
 */
private fun handleProfileAction(
    action: ProfileAction,
    onEvent: (CompanionEvent) -> Unit,
    openFinance: (FinanceScreen) -> Unit,
    openGrowth: (GrowthRoute) -> Unit,
    onLegal: (LegalKind) -> Unit,
    accountCenter: AccountCenterComponent?,
    platformActions: PlatformActions,
    strings: MeloStrings,
    logoutVisible: MutableState<Boolean>,
    externalNotice: MutableState<String>,
) {
    when (action) {
        // The four edit actions share one event and differ only in the ProfileEditScreen. The
        // host's growthPage renders CompanionProfileEditor with that screen while the route is
        // ProfileEdit.
        ProfileAction.EditPersonalArtist -> onEvent(CompanionEvent.OpenProfileEdit(ProfileEditScreen.PersonalArtist))
        ProfileAction.Contact -> onEvent(CompanionEvent.OpenProfileEdit(ProfileEditScreen.Contact))
        ProfileAction.EditSocial -> onEvent(CompanionEvent.OpenProfileEdit(ProfileEditScreen.Social))
        ProfileAction.EditLocale -> onEvent(CompanionEvent.OpenProfileEdit(ProfileEditScreen.Locale))
        ProfileAction.Devices -> onEvent(CompanionEvent.OpenDevices)
        ProfileAction.Security -> onEvent(CompanionEvent.OpenSecurity)
        ProfileAction.TeamAccess -> onEvent(CompanionEvent.OpenTeamAccess)
        // Bank accounts open through the finance callback, not a companion event.
        ProfileAction.BankAccounts -> openFinance(FinanceScreen.BankAccounts)
        ProfileAction.Notifications -> onEvent(CompanionEvent.OpenNotifications)
        ProfileAction.Preferences -> onEvent(CompanionEvent.OpenPreferences)
        ProfileAction.Support -> openGrowth(GrowthRoute.SupportHub)
        ProfileAction.Promotions -> openGrowth(GrowthRoute.PromotionLibrary)
        ProfileAction.ConnectedPlatforms -> openGrowth(GrowthRoute.ConnectedPlatforms)
        ProfileAction.PlatformRates -> openGrowth(GrowthRoute.PlatformRates)
        ProfileAction.Messages -> openGrowth(GrowthRoute.ChatInbox)
        ProfileAction.Terms -> onLegal(LegalKind.Terms)
        ProfileAction.Privacy -> onLegal(LegalKind.Privacy)
        // With no account center this action does nothing, unlike Terms and Privacy, which always
        // reach onLegal.
        ProfileAction.TermsPrivacy -> accountCenter?.openLegalHub()
        ProfileAction.Logout -> logoutVisible.assign(true)
        is ProfileAction.ViewOnMelo -> {
            // A URL rejected by isMeloProfileUrl never reaches openHttps and shows the localized
            // Unavailable text in the notice dialog instead.
            if (!isMeloProfileUrl(action.url)) {
                externalNotice.assign(strings[MeloText.Unavailable])
            } else {
                // Only a Failure result writes its message into the notice. Any other result
                // leaves the notice as it was, so no dialog appears.
                when (val result = platformActions.openHttps(action.url)) {
                    is PlatformActionResult.Failure -> externalNotice.assign(result.message)
                    else -> Unit
                }
            }
        }

        is ProfileAction.Unavailable -> externalNotice.assign(action.reason)
    }
}

/**
 * A LazyColumn with a single item that holds the whole profile screen. The list state comes from
 * the host, so the scroll position lives at the caller.
 */
@Composable
private fun ProfileList(
    listState: LazyListState,
    screenKey: String,
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
    title: String,
    onRetry: () -> Unit,
    platformActions: PlatformActions,
    subtitle: String,
    onOpenGrowth: (GrowthRoute) -> Unit,
    accountState: AccountCenterState,
    accountCenter: AccountCenterComponent?,
    headerContent: @Composable () -> Unit,
    onFinance: (FinanceScreen) -> Unit,
    footerContent: @Composable () -> Unit,
    externalNotice: MutableState<String>,
    onLegal: (LegalKind) -> Unit,
    logoutVisible: MutableState<Boolean>,
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = studioContentPadding(),
    ) {
        // The item key embeds the route's scroll key (for example "screen:abc" for key "abc"). A
        // different key makes the lazy list treat the item as new and drop the remembered state
        // inside it.
        item(key = "screen:$screenKey") {
            ProfileListItem(
                state = state,
                onEvent = onEvent,
                title = title,
                onRetry = onRetry,
                platformActions = platformActions,
                subtitle = subtitle,
                onOpenGrowth = onOpenGrowth,
                accountState = accountState,
                accountCenter = accountCenter,
                headerContent = headerContent,
                onFinance = onFinance,
                footerContent = footerContent,
                externalNotice = externalNotice,
                onLegal = onLegal,
                logoutVisible = logoutVisible,
            )
        }
    }
}

/** Renders the screen for the current route, followed by the search notice if one is set. */
@Composable
private fun CompanionContent(
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
    language: String,
    actions: PlatformActions,
    growthPage: @Composable () -> Unit,
    onBack: () -> Unit,
    accountState: AccountCenterState,
    accountCenter: AccountCenterComponent?,
    accountScreen: @Composable () -> Unit,
    onAccount: (GrowthRoute) -> Unit,
    searchNoticeState: MutableState<String?>,
    profileSummary: String,
    onProfileRoute: (GrowthRoute) -> Unit,
    onGoogleChange: (Boolean, Boolean) -> Unit,
) {
    // Every CompanionRoute has its own branch. Routes with loaded data wrap their screen in
    // render, so Idle/Loading, Error and empty-list states are handled the same way.
    when (val route = state.route) {
        // Home shows only three fixed 96dp skeleton placeholders and reads no data.
        CompanionRoute.Home -> StudioContentColumn {
            repeat(3) { Skeleton(Modifier.fillMaxWidth(), height = 96.dp, shape = RectangleShape) }
        }

        // No onRetry is passed here, so an Error shows its message without a retry button. The
        // paged-load retry goes through RetryPagedLoad instead.
        CompanionRoute.Catalog -> render(state.catalog) {
            CatalogScreen(
                state = it,
                onRelease = { id -> onEvent(CompanionEvent.OpenRelease(id)) },
                text = language,
                onSearch = { onEvent(CompanionEvent.OpenSearch) },
                catalogNotice = state.catalogNotice,
                catalogStatus = state.catalogStatus,
                onStatusChanged = { onEvent(CompanionEvent.CatalogStatusChanged(it)) },
                page = (state.catalog as? LoadState.Data)?.page,
                onLoadNext = { onEvent(CompanionEvent.CatalogPageRequested(it)) },
                pagedFailure = state.catalogPageFailure,
                onRetryPaged = { onEvent(CompanionEvent.RetryPagedLoad) },
            )
        }

        is CompanionRoute.Release -> render(state.release, { onEvent(CompanionEvent.RefreshCurrentRoute) }, skeleton = { ReleaseDetailSkeleton(onBack = onBack) }) { release ->
            ReleaseDetailScreen(release, onBack, onEvent, state, actions)
        }

        is CompanionRoute.Track -> render(state.track, { onEvent(CompanionEvent.RefreshCurrentRoute) }, skeleton = { ReleaseDetailSkeleton(true, onBack) }) { track -> MeloTrackDetail(track, onBack) }
        // Search is not wrapped in render: SearchScreen receives the searchResults state directly
        // and handles its own loading and error display.
        CompanionRoute.Search -> SearchScreen(
            query = state.search.query,
            state = state.searchResults,
            text = language,
            onQuery = { onEvent(CompanionEvent.SearchQueryChanged(it)) },
            onSearch = {
                onEvent(CompanionEvent.SearchSubmitted)
            },
            onAction = {
                when (it) {
                    is SearchAction.OpenRelease -> {
                        // Opening a result only emits the event; the route change comes from
                        // whatever handles it.
                        onEvent(CompanionEvent.OpenRelease(it.id))
                    }
                    is SearchAction.OpenTrack -> {
                        // Track results carry both the release id and the track id.
                        onEvent(CompanionEvent.OpenTrack(it.releaseId, it.trackId))
                    }
                    is SearchAction.OpenHttps -> searchNoticeState.value = actions.openHttps(it.url).message
                    is SearchAction.Unavailable -> searchNoticeState.value = it.reason
                }
            },
            onLoadNext = { onEvent(CompanionEvent.SearchPageRequested(it)) },
            pagedFailure = state.searchPageFailure,
            onRetryPaged = { onEvent(CompanionEvent.RetryPagedLoad) },
        )

        // This inbox variant filters locally. The All/Unread choice is held in a remembered
        // variable instead of CompanionState, and no event is sent when it changes.
        CompanionRoute.Notifications -> {
            // Because the value is remembered inside this branch, it goes back to "all" whenever
            // the branch leaves composition.
            var notificationTab by remember { mutableStateOf("all") }
            render(
                state.notifications,
                { onEvent(CompanionEvent.RefreshCurrentRoute) },
                showEmptyContent = true,
                skeleton = {
                    Column(verticalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.testTag(CompanionCopy.NOTIFICATIONS.scopeFor("Notifications"))) {
                        AutoText("Notifications", style = MaterialTheme.typography.headlineSmall)
                        // The skeleton repeats the heading so the title stays in place while
                        // loading.
                        CompanionSkeletonSet()
                    }
                },
            ) { notifications ->
                Column(verticalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.testTag(CompanionCopy.NOTIFICATIONS.scopeFor("Notifications"))) {
                    AutoText("Notifications", style = MaterialTheme.typography.headlineSmall)
                    NotificationTabs(notificationTab) { notificationTab = it }
                    // showEmptyContent is true, so an empty list reaches this block and gets its
                    // own message instead of render's generic empty text.
                    if (notifications.isEmpty()) AutoText("No company alerts")
                    // With "unread" selected only notices whose read flag is false remain. Read
                    // cards use default colors at 72% opacity, and unread ones use
                    // primaryContainer. A notice with no actionUrl shows "Account Center update"
                    // in its place.
                    notifications.filter { n -> notificationTab == "all" || !n.read }.forEach { n -> Card(Modifier.fillMaxWidth().testTag(CompanionCopy.NOTIFICATION.scopeFor("Notifications")), colors = if (n.read) CardDefaults.cardColors() else CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) { Column(Modifier.alpha(if (n.read) .72f else 1f).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { AutoText("${n.title}  •  ${n.category}"); AutoText(n.body); AutoText(n.actionUrl ?: "Account Center update", style = MaterialTheme.typography.labelMedium) } } }
                }
            }
        }

        // The failure notice appears only when an earlier profile is still loaded as Data and a
        // reload failure is recorded. A failure while Loading or Error shows nothing extra here.
        CompanionRoute.Profile -> Column {
            if (state.profileData is LoadState.Data && state.profileLoadFailure != null) ProfileReadFailureNotice(
                onRetry = { onEvent(CompanionEvent.RefreshCurrentRoute) },
            )
            render(state.profileData, { onEvent(CompanionEvent.RefreshCurrentRoute) }, skeleton = { CompanionSkeletonSet() }) { profile ->
                profileDetail(profile, language, profileSummary, state, onProfileRoute)
            }
        }

        is CompanionRoute.ProfileEdit -> growthPage()
        // Two retries exist here: render's retry refreshes the route, while the screen's own retry
        // re-sends the preference topic change through PreferenceTopicRetry.
        CompanionRoute.Preferences -> render(state.preferences, { onEvent(CompanionEvent.RefreshCurrentRoute) }, skeleton = { PreferencesSkeleton(onBack) }) { preferences ->
            NotificationPreferencesScreen(
                preferences = preferences,
                form = state.preferenceForm,
                onTopicChanged = { key, enabled -> onEvent(CompanionEvent.PreferenceTopicChanged(key, enabled)) },
                onRetry = { onEvent(CompanionEvent.PreferenceTopicRetry) },
                onBack = onBack,
            )
        }
        // Revoking a session takes two steps: a request stores the pending session id in state,
        // then a confirm or cancel event ends it. No onRetry is given, so a load error has no
        // retry button.
        CompanionRoute.Devices -> render(state.devices, skeleton = { CompanionSkeletonSet() }) { devices ->
            TrustedDevicesScreen(
                devices = devices,
                pendingRevokeId = state.pendingSessionRevokeId,
                onRevoke = { onEvent(CompanionEvent.SessionRevokeRequested(it)) },
                onConfirmRevoke = { onEvent(CompanionEvent.SessionRevokeConfirmed) },
                onCancelRevoke = { onEvent(CompanionEvent.SessionRevokeCancelled) },
                onBack = onBack,
            )
        }
        // Password fields and submit go through companion events. The account-center calls use
        // safe calls, so with no account center those buttons do nothing.
        CompanionRoute.Security -> SecurityScreen(
            form = state.securityForm,
            devices = state.devices,
            onCurrentPasswordChanged = { onEvent(CompanionEvent.SecurityCurrentPasswordChanged(it)) },
            onPasswordChanged = { onEvent(CompanionEvent.SecurityPasswordChanged(it)) },
            onConfirmationChanged = { onEvent(CompanionEvent.SecurityConfirmationChanged(it)) },
            onSubmit = { onEvent(CompanionEvent.SecuritySubmit) },
            onDevices = { onEvent(CompanionEvent.OpenDevices) },
            onBack = onBack,
            accountState = accountState,
            onAccountRetry = { accountCenter?.loadSecurity(refresh = true) },
            onGoogleConnect = { accountCenter?.connectGoogle() },
            onGooglePassword = { accountCenter?.password(it) },
            onMoreSessions = { accountCenter?.moreSessions() },
            onGoogleChange = onGoogleChange,
        )
        // Support opens the growth Support route through onAccount, which the host sets to the
        // growth callback.
        CompanionRoute.TeamAccess -> TeamAccessScreen(
            state = state.teamAccess,
            onBack = onBack,
            onSupport = { onAccount(GrowthRoute.Support()) },
            onRetry = { onEvent(CompanionEvent.RefreshCurrentRoute) },
        )
    }
    // The search notice is drawn below whatever route is showing, whenever it is non-null, not
    // only on the Search route.
    searchNoticeState.value?.let { Text(it) }
}

// ── Shared render state -------------------------------------------------

@Composable
@Suppress("UNCHECKED_CAST")
private fun <T> render(
    state: LoadState<out T>,
    onRetry: (() -> Unit)? = null,
    showEmptyContent: Boolean = false,
    skeleton: @Composable () -> Unit = {},
    content: @Composable (T) -> Unit,
) {
    // Idle and Loading both show the skeleton, which is empty by default, so callers that pass
    // none show nothing while loading.
    when (state) {
        LoadState.Idle,
        LoadState.Loading -> skeleton()
        is LoadState.Error -> Column {
            // A locale of "my" picks the fixed texts in the first branch, and any other locale
            // gets the English ones.
            val strings = LocalMeloStrings.current
            val text = if (strings.locale == "my") {
                // Only TermsRequired and Unauthenticated get their own message; every other
                // failure shares the generic text.
                when ((state as LoadState.Error).failure) {
                    CompanionFailure.TermsRequired -> "စည်းမျဉ်းများကို လက်ခံရန် လိုအပ်ပါသည်။"
                    CompanionFailure.Unauthenticated -> "ဝင်ရောက်မှု သက်တမ်းကုန်သွားပါပြီ။"
                    else -> "ဤစာမျက်နှာကို မရယူနိုင်ပါ။"
                }
            } else {
                when ((state as LoadState.Error).failure) {
                    CompanionFailure.TermsRequired -> "Terms acceptance is required."
                    CompanionFailure.Unauthenticated -> "Your session expired."
                    else -> "Could not load this screen."
                }
            }
            Text(text)
            // The retry button is shown only when the caller supplied onRetry.
            onRetry?.also {
                StudioPrimaryAction(if (strings.locale == "my") "ထပ်ကြိုးစားရန်" else "Retry", onClick = it)
            }
        }
        is LoadState.Data<*> -> Column(Modifier.fillMaxSize()) {
            // The empty-state text replaces content only for list data that is empty and only when
            // showEmptyContent is false. Non-list data always reaches content.
            if (!showEmptyContent && state.items is List<*> && (state.items as List<*>).isEmpty()) {
                val strings = LocalMeloStrings.current
                val text = if (strings.locale == "my") "ပြသရန် အချက်အလက် မရှိသေးပါ။" else "Nothing to show yet."
                Text(text)
            } else {
                // The items are cast to T without a check; the caller's LoadState type has to
                // match what content expects.
                content(state.items as T)
            }
        }
    }
}

/**
 * The message is chosen by locale in the same way as render's error text, while the button label
 * comes from the string table.
 */
@Composable
private fun ProfileReadFailureNotice(onRetry: () -> Unit) {
    val strings = LocalMeloStrings.current
    Text(
        if (strings.locale == "my") "အကောင့်အချက်အလက်ကို မရယူနိုင်ပါ။" else "Could not load account details.",
        color = MaterialTheme.colorScheme.error,
    )
    StudioPrimaryAction(strings.get(MeloText.Retry), onClick = onRetry)
}

/**
 * The threshold is inclusive: a 120px drag against a 120px threshold triggers a refresh, and
 * 119.9px does not.
 */
fun shouldTriggerCompanionPullRefresh(dragDistancePx: Float, thresholdPx: Float): Boolean = dragDistancePx >= thresholdPx

/**
 * One profile screen inside the profile list: the header slot, the profile (or its skeleton or
 * error), any external notice, and the footer slot. Every profile action goes through
 * handleProfileAction.
 */
@Composable
private fun ProfileListItem(
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
    title: String,
    onRetry: () -> Unit,
    platformActions: PlatformActions,
    subtitle: String,
    onOpenGrowth: (GrowthRoute) -> Unit,
    accountState: AccountCenterState,
    accountCenter: AccountCenterComponent?,
    headerContent: @Composable () -> Unit,
    onFinance: (FinanceScreen) -> Unit,
    footerContent: @Composable () -> Unit,
    externalNotice: MutableState<String>,
    onLegal: (LegalKind) -> Unit,
    logoutVisible: MutableState<Boolean>,
) {
    // The strings are read during composition so that handleProfileAction can resolve the
    // Unavailable text inside a click.
    val strings = LocalMeloStrings.current
    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // Header and footer are caller slots; the host passes empty ones.
        headerContent()
        // A reload that fails after a profile was shown keeps the profile and offers a retry.
        if (state.profileData is LoadState.Data && state.profileLoadFailure != null) ProfileReadFailureNotice(onRetry)
        // Details count as pending while the profile is only a summary or while the account center
        // is still loading security data.
        render(state.profileData, onRetry, skeleton = { CompanionSkeletonSet() }) { profile ->
            ProfileScreen(
                profile = profile,
                workspaceName = title,
                appVersion = subtitle,
                detailsPending = state.profileDataIsSummary || accountState.loadingSecurity,
            ) { action ->
                handleProfileAction(
                    action, onEvent, onFinance, onOpenGrowth, onLegal, accountCenter, platformActions, strings,
                    logoutVisible, externalNotice,
                )
            }
        }
        // The footer follows the profile in every load state, including skeleton and error.
        footerContent()
    }
}

/** A loaded profile as a read-only hub; only the growth destinations open from here. */
@Composable
private fun profileDetail(
    profile: Profile,
    language: String,
    profileSummary: String,
    state: CompanionState,
    onProfileRoute: (GrowthRoute) -> Unit,
) {
    // detailsPending here depends only on the summary flag, not on account-center loading. Actions
    // outside the five growth destinations are ignored.
    ProfileScreen(profile, workspaceName = profileSummary, detailsPending = state.profileDataIsSummary) { action ->
        when (action) {
            ProfileAction.Support -> onProfileRoute(GrowthRoute.SupportHub)
            ProfileAction.Promotions -> onProfileRoute(GrowthRoute.PromotionLibrary)
            ProfileAction.ConnectedPlatforms -> onProfileRoute(GrowthRoute.ConnectedPlatforms)
            ProfileAction.PlatformRates -> onProfileRoute(GrowthRoute.PlatformRates)
            ProfileAction.Messages -> onProfileRoute(GrowthRoute.ChatInbox)
            else -> Unit
        }
    }
}

/**
 * The companion screen for the current route inside the host's constraints: the inbox, the
 * release library (with the takedown tab), the profile list, and every other route through
 * CompanionContent. It also owns the logout confirmation and the external-link notice.
 */
@Composable
internal fun CompanionHostContent(
    state: CompanionState,
    onEvent: (CompanionEvent) -> Unit,
    platformActions: PlatformActions,
    onNewRelease: (() -> Unit)?,
    onResumeIntake: () -> Unit,
    onDiscardIntake: () -> Unit,
    intakeDraft: ReleaseIntakeState?,
    intakeSubmissions: IntakeSubmissionList?,
    onOpenIntakeReceipt: (String) -> Unit,
    onRetrySubmissions: () -> Unit,
    onMoreSubmissions: () -> Unit,
    accountCenter: AccountCenterComponent?,
    onBack: () -> Unit,
    onGoogleChange: (Boolean, Boolean) -> Unit,
    onLogout: () -> Unit,
    onFinanceRoute: (FinanceScreen) -> Unit,
    onGrowthRoute: (GrowthRoute) -> Unit,
    onLegal: (LegalKind) -> Unit,
    onNotificationReport: (String) -> Unit,
    onNotificationIntake: (String) -> Unit,
    onNotificationPayout: (String) -> Unit,
    localeState: AccountLocaleState?,
    workspaceName: String,
    appVersion: String,
    scope: BoxWithConstraintsScope,
) {
    // Strings are read once here and used for the dialog texts and the locale passed to
    // CompanionContent.
    val strings = LocalMeloStrings.current
    // With no account center a default AccountCenterState is used. Otherwise its state flow is
    // collected, so each emission recomposes this host.
    val accountState = accountCenter?.state?.collectAsState()?.value ?: AccountCenterState()
    // These three holders survive recomposition of the host. logoutVisible and externalNotice go
    // to the profile list, and searchNotice goes to CompanionContent.
    val logoutVisible = remember { mutableStateOf(false) }
    val externalNotice = remember { mutableStateOf("") }
    val searchNotice = remember { mutableStateOf<String?>(null) }
    when (state.route) {
        // The cast is unchecked and yields null for any state that is not Data, which
        // NotificationsSection treats as no items.
        CompanionRoute.Notifications -> NotificationsSection(
            data = state.notifications as? LoadState.Data<List<Notification>>,
            state = state,
            onEvent = onEvent,
            onBack = onBack,
            onReport = onNotificationReport,
            onIntake = onNotificationIntake,
            onPayout = onNotificationPayout,
            onNavigate = onGrowthRoute,
            onFinance = onFinanceRoute,
        )
        // Library events are wrapped in CompanionEvent.Library and takedown events in
        // CompanionEvent.Takedown, so both reach the same onEvent.
        CompanionRoute.Catalog -> MeloLibraryScreen(
            state = state.library,
            onEvent = { onEvent(CompanionEvent.Library(it)) },
            onReleaseOpen = { onEvent(CompanionEvent.OpenRelease(it)) },
            takedownContent = { MeloTakedownScreen(state.takedowns) { onEvent(CompanionEvent.Takedown(it)) } },
            actions = platformActions,
            onStartReleaseIntake = onNewRelease,
            intakeSubmissions = intakeSubmissions,
            onOpenIntakeReceipt = onOpenIntakeReceipt,
            onRetrySubmissions = onRetrySubmissions,
            onMoreSubmissions = onMoreSubmissions,
        )
        // The lazy list state is remembered at this call site, so it is kept while the Profile
        // route stays active.
        CompanionRoute.Profile -> ProfileList(
            listState = rememberLazyListState(),
            screenKey = state.route.scrollKey(),
            state = state,
            onEvent = onEvent,
            title = workspaceName,
            onRetry = { onEvent(CompanionEvent.RefreshCurrentRoute) },
            platformActions = platformActions,
            subtitle = appVersion,
            onOpenGrowth = onGrowthRoute,
            accountState = accountState,
            accountCenter = accountCenter,
            headerContent = {},
            onFinance = onFinanceRoute,
            footerContent = {},
            externalNotice = externalNotice,
            onLegal = onLegal,
            logoutVisible = logoutVisible,
        )
        else -> Column(
            Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp, vertical = 12.dp),
        ) {
            // All remaining routes share one vertically scrolling column with 20dp side and 12dp
            // vertical padding. growthPage renders the editor only while the route is ProfileEdit.
            CompanionContent(
                state = state,
                onEvent = onEvent,
                language = strings.locale,
                actions = platformActions,
                growthPage = {
                    (state.route as? CompanionRoute.ProfileEdit)?.let { route ->
                        CompanionProfileEditor(route.screen, state.profile, onEvent, onBack)
                    }
                },
                onBack = onBack,
                accountState = accountState,
                accountCenter = accountCenter,
                accountScreen = {},
                onAccount = onGrowthRoute,
                searchNoticeState = searchNotice,
                profileSummary = workspaceName,
                onProfileRoute = onGrowthRoute,
                onGoogleChange = onGoogleChange,
            )
        }
    }
    // Dismissing or cancelling only clears the flag. Confirming clears it first and then calls
    // onLogout.
    if (logoutVisible.read()) {
        AlertDialog(
            onDismissRequest = { logoutVisible.assign(false) },
            title = { Text(strings[MeloText.LogoutQuestion]) },
            text = { Text(strings[MeloText.LogoutDetail]) },
            confirmButton = { TextButton(onClick = { onDismissAndInvoke(onLogout, logoutVisible) }) { Text(strings[MeloText.Logout]) } },
            dismissButton = { TextButton(onClick = { logoutVisible.assign(false) }) { Text(strings[MeloText.Cancel]) } },
        )
    }
    // A non-empty notice shows the dialog, and closing it writes an empty string, which hides it.
    // For the same reason, an Unavailable action whose reason is empty shows no dialog.
    if (externalNotice.read().isNotEmpty()) {
        AlertDialog(
            onDismissRequest = { externalNotice.value = "" },
            text = { Text(externalNotice.read()) },
            confirmButton = { TextButton(onClick = { externalNotice.value = "" }) { Text(strings[MeloText.Close]) } },
        )
    }
}
