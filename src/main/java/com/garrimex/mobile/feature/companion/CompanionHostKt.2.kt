package com.garrimex.mobile.feature.companion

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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.feature.account.AccountCenterComponent
import com.garrimex.mobile.feature.account.AccountCenterState
import com.garrimex.mobile.feature.growth.GrowthRoute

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
) {
    when (val route = state.route) {
        CompanionRoute.Home -> StudioContentColumn {
            // Home has no content of its own, only three full-width 96dp placeholder blocks.
            repeat(3) { Skeleton(Modifier.fillMaxWidth(), height = 96.dp, shape = RectangleShape) }
        }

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
            ReleaseDetail(release, onBack, onOpenTrack = { trackId ->
                onEvent(CompanionEvent.OpenTrack(release.id, trackId))
            })
        }

        is CompanionRoute.Track -> render(state.track, { onEvent(CompanionEvent.RefreshCurrentRoute) }, skeleton = { ReleaseDetailSkeleton(true, onBack) }) { track -> MeloTrackDetail(track, onBack) }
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
                        onEvent(CompanionEvent.OpenRelease(it.id))
                    }
                    is SearchAction.OpenTrack -> {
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

        CompanionRoute.Notifications -> {
            // The selected tab lives in this branch of the when, so it resets to "all" each time
            // the Notifications route is left and re-entered. The same "all"/"unread" keys are
            // compared in the filter below, so both places must change together.
            var notificationTab by remember { mutableStateOf("all") }
            // paged is set only for notifications among the routes here.
            render(
                state.notifications,
                { onEvent(CompanionEvent.RefreshCurrentRoute) },
                paged = true,
                skeleton = {
                    Column(verticalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.testTag(CompanionCopy.NOTIFICATIONS.scopeFor("Notifications"))) {
                        AutoText("Notifications", style = MaterialTheme.typography.headlineSmall)
                        CompanionSkeletonSet()
                    }
                },
            ) { notifications ->
                Column(verticalArrangement = Arrangement.spacedBy(14.dp), modifier = Modifier.testTag(CompanionCopy.NOTIFICATIONS.scopeFor("Notifications"))) {
                    AutoText("Notifications", style = MaterialTheme.typography.headlineSmall)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        listOf("all" to "All", "unread" to "Unread").forEach { (tab, label) -> OutlinedButton(onClick = { notificationTab = tab }) { AutoText(if (notificationTab == tab) "• $label" else label, maxLines = 1) } }
                    }
                    // This checks the unfiltered list, so an "unread" tab that filters everything
                    // out shows no empty message.
                    if (notifications.isEmpty()) AutoText("No company alerts")
                    // The "all" tab shows every notification; "unread" keeps only those with
                    // isRead false. Read cards use default colours at 72% opacity, and a null
                    // releaseId shows a fixed label instead.
                    notifications.filter { n -> notificationTab == "all" || !n.isRead }.forEach { n -> Card(Modifier.fillMaxWidth().testTag(CompanionCopy.NOTIFICATION.scopeFor("Notifications")), colors = if (n.isRead) CardDefaults.cardColors() else CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primaryContainer)) { Column(Modifier.alpha(if (n.isRead) .72f else 1f).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { AutoText("${n.title}  •  ${n.category}"); AutoText(n.body); AutoText(n.releaseId ?: "Account Center update", style = MaterialTheme.typography.labelMedium) } } }
                }
            }
        }

        CompanionRoute.Profile -> Column {
            // The failure notice appears only when a profile was already loaded and a later reload
            // failed. The older profile still renders below it.
            if (state.profileData is LoadState.Data && state.profileLoadFailure != null) ProfileReadFailureNotice(
                onRetry = { onEvent(CompanionEvent.RefreshCurrentRoute) },
            )
            render(state.profileData, { onEvent(CompanionEvent.RefreshCurrentRoute) }, skeleton = { CompanionSkeletonSet() }) { profile ->
                profileDetail(profile, language, profileSummary, state, onProfileRoute)
            }
        }

        // Profile editing is drawn by the caller-supplied growthPage slot, not by state held here.
        CompanionRoute.ProfileEdit -> growthPage()
        CompanionRoute.Preferences -> render(state.preferences, { onEvent(CompanionEvent.RefreshCurrentRoute) }, skeleton = { PreferencesSkeleton(onBack) }) { preferences ->
            NotificationPreferencesScreen(
                state = preferences,
                form = state.preferenceForm,
                onTopicChanged = { key, enabled -> onEvent(CompanionEvent.PreferenceTopicChanged(key, enabled)) },
                onRetry = { onEvent(CompanionEvent.PreferenceTopicRetry) },
                onBack = onBack,
            )
        }
        // Unlike the other loaded routes, no refresh callback is passed here.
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
        // The whole devices load state is passed through without render, so this screen appears
        // even while devices are still loading or have failed.
        CompanionRoute.Security -> SecurityScreen(
            form = state.securityForm,
            devices = state.devices,
            onCurrent = { onEvent(CompanionEvent.SecurityCurrentPasswordChanged(it)) },
            onNew = { onEvent(CompanionEvent.SecurityPasswordChanged(it)) },
            onConfirmation = { onEvent(CompanionEvent.SecurityConfirmationChanged(it)) },
            onSubmit = { onEvent(CompanionEvent.SecuritySubmit) },
            onDevices = { onEvent(CompanionEvent.OpenDevices) },
            onBack = onBack,
            accountState = accountState,
            onLoad = { accountCenter?.loadSecurity(force = true) },
            onConnectGoogle = { accountCenter?.connectGoogle() },
            onPassword = { accountCenter?.password(it) },
            onAccount = accountScreen,
            onMoreSessions = { accountCenter?.moreSessions() },
        )
        CompanionRoute.TeamAccess -> TeamAccessScreen(
            state = state.teamAccess,
            onBack = onBack,
            onSupport = { onAccount(GrowthRoute.Support()) },
            onRetry = { onEvent(CompanionEvent.RefreshCurrentRoute) },
        )
    }
    // This is read after the when, so a notice set from search stays under whichever route renders
    // next. Nothing in this function clears it; each search action that sets it replaces the
    // earlier text.
    searchNoticeState.value?.let { Text(it) }
}
