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
    // Loading covers Idle as well as Loading, and also Data that is refreshing, so the list shows
    // progress before the first fetch starts. A failure is passed only in the Error state.
    NotificationsScreen(
        items = data?.items.orEmpty(),
        meta = data?.page,
        inbox = state.inbox, loading = state.notifications is LoadState.Loading || state.notifications is LoadState.Idle || data?.refreshing == true, failure = (state.notifications as? LoadState.Error)?.failure,
        onRetry = { onEvent(CompanionEvent.RefreshCurrentRoute) },
        onCategory = { onEvent(CompanionEvent.NotificationCategoryChanged(it)) },
        onBack = onBack,
        onPreferences = { onEvent(CompanionEvent.OpenPreferences) },
        onMarkAll = { onEvent(CompanionEvent.NotificationMarkAll) },
        onOpen = { notice ->
            when (val target = notificationTarget(notice.actionUrl)) {
                is NotificationTarget.Companion -> onEvent(target.event)
                is NotificationTarget.Report -> onReport(target.id)
                is NotificationTarget.Intake -> onIntake(target.id)
                is NotificationTarget.Payout -> onPayout(target.id)
                is NotificationTarget.Muziclink -> onNavigate(GrowthRoute.PromotionDetail(target.id))
                // Takedown notices take two events in order: first the catalog opens, then its
                // library switches to the Takedown tab. Keep this order so the tab choice comes
                // after the catalog route.
                NotificationTarget.Takedowns -> {
                    onEvent(CompanionEvent.OpenCatalog)
                    onEvent(CompanionEvent.Library(LibraryEvent.TabSelected(LibraryCategory.Takedown)))
                }

                NotificationTarget.Earnings -> onFinance(FinanceScreen.Earnings)
                NotificationTarget.Withdraw -> onFinance(FinanceScreen.Withdrawal)
                // A missing or unrecognised actionUrl gives no target, so opening the notice does
                // nothing here. Marking it read goes through onRead, which is separate.
                null -> Unit
            }
        }, onRead = { onEvent(CompanionEvent.NotificationRead(it)) },
        onLoadMore = { onEvent(CompanionEvent.NotificationPageRequested(it)) },
        pagedFailure = state.notificationPageFailure,
        onRetryMore = { onEvent(CompanionEvent.RetryPagedLoad) },
    )
}

// Accessors for the remembered state holders.
private fun MutableState<String>.read(): String = value

private fun MutableState<Boolean>.read(): Boolean = value

private fun MutableState<Boolean>.assign(value: Boolean) {
    this.value = value
}

// Hides the confirmation before running the confirmed action.
private fun onDismissAndInvoke(action: () -> Unit, confirmVisible: MutableState<Boolean>) {
    confirmVisible.assign(false)
    action()
}

/**
 * Sends each profile action to the matching event, finance screen, growth route, legal page or
 * notice. Only Logout, ViewOnMelo and Unavailable change the passed-in state holders.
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
        ProfileAction.EditPersonalArtist -> onEvent(CompanionEvent.OpenProfileEdit(ProfileEditScreen.PersonalArtist))
        ProfileAction.Contact -> onEvent(CompanionEvent.OpenProfileEdit(ProfileEditScreen.Contact))
        ProfileAction.EditSocial -> onEvent(CompanionEvent.OpenProfileEdit(ProfileEditScreen.Social))
        ProfileAction.EditLocale -> onEvent(CompanionEvent.OpenProfileEdit(ProfileEditScreen.Locale))
        ProfileAction.Devices -> onEvent(CompanionEvent.OpenDevices)
        ProfileAction.Security -> onEvent(CompanionEvent.OpenSecurity)
        ProfileAction.TeamAccess -> onEvent(CompanionEvent.OpenTeamAccess)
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
        // When accountCenter is null, this action does nothing.
        ProfileAction.TermsPrivacy -> accountCenter?.openLegalHub()
        // Logout only shows the confirmation here. The logout itself runs after the user confirms.
        ProfileAction.Logout -> logoutVisible.assign(true)
        is ProfileAction.ViewOnMelo -> {
            // Only URLs that pass isMeloProfileUrl are handed to the platform. Any other URL shows
            // the generic Unavailable text instead of opening.
            if (!isMeloProfileUrl(action.url)) {
                externalNotice.assign(strings[MeloText.Unavailable])
            } else {
                // Only a Failure result writes to externalNotice. Any other result leaves the
                // current notice as it is.
                when (val result = platformActions.openHttps(action.url)) {
                    is PlatformActionResult.Failure -> externalNotice.assign(result.message)
                    else -> Unit
                }
            }
        }

        is ProfileAction.Unavailable -> externalNotice.assign(action.reason)
    }
}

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
) {
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = studioContentPadding(),
    ) {
        // The key holds screenKey, so a new screenKey gives the item a new identity and state
        // remembered under the old key is dropped.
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
            )
        }
    }
}
