/*
 * A pure reducer for the app's root state machine: it takes a MachineState and an event and
 * returns a Reduction holding the next state plus a list of RootEffect requests for the host to
 * run. Each asynchronous step takes an id from the monotonically increasing nextOperationId,
 * stores it in a per-operation field such as signInId or dashboardId, and sends it with the
 * current epoch. The matching completion event is applied only while both still match. Bumping the
 * epoch (logout, session expiry, auth page switch, password change, reconcile) makes every earlier
 * result stale. The navigation history and Home's destination are updated together, and helpers
 * below convert between companion routes and app destinations and map AppError values to screen
 * problems.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.CreatorLocale
import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.core.ui.EarningsPulseChartModel
import com.garrimex.mobile.feature.auth.AuthPage
import com.garrimex.mobile.feature.auth.SignInField
import com.garrimex.mobile.feature.auth.SignInProblem
import com.garrimex.mobile.feature.auth.SignInUiState
import com.garrimex.mobile.feature.companion.CompanionEvent
import com.garrimex.mobile.feature.companion.CompanionNavigation
import com.garrimex.mobile.feature.companion.CompanionRoute
import com.garrimex.mobile.feature.companion.Profile
import com.garrimex.mobile.feature.dashboard.DashboardProblem
import com.garrimex.mobile.feature.dashboard.DashboardUiState
import com.garrimex.mobile.feature.dashboard.chartCurrencies
import com.garrimex.mobile.feature.dashboard.RankingKind
import com.garrimex.mobile.feature.dashboard.RankingQuery
import com.garrimex.mobile.feature.dashboard.RankingsState
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.terms.TermsProblem
import com.garrimex.mobile.feature.terms.TermsUiState
import java.util.concurrent.CancellationException

// Runs the block and maps API failures and unexpected errors to a failed outcome; cancellation is rethrown.
internal suspend fun <T> outcomeOf(block: suspend () -> T): Outcome<T> = try {
    // Any exception thrown by the block is handled by the catch clauses below rather than escaping
    // to the caller.
    Outcome.Success(block())
} catch (e: CancellationException) {
    // This clause must come before the Throwable clause; otherwise cancellation would be turned
    // into a Failure and the cancelled coroutine would carry on as if the call had failed
    // normally.
    throw e
} catch (failure: ApiFailure) {
    // An ApiFailure already carries the typed AppError that the reducer branches on, so it is
    // passed through unchanged.
    Outcome.Failure(failure.error)
} catch (e: Throwable) {
    // Every other throwable, Errors included, becomes an Unexpected error built with its default
    // arguments, so none of the original exception's detail reaches the state.
    Outcome.Failure(AppError.Unexpected())
}

/**
 * Events that do not apply to the current screen or state return Reduction(this) with no effects,
 * so stale or misplaced events are harmless. Inside with(state), bare field names read the
 * incoming state and copy builds the next one.
 */
internal fun reduce(state: MachineState, event: RootEvent): Reduction = with(state) {
    when (event) {
        is IntakeNavigationCommitted -> seedDeepLink(event.destination)

        // Start triggers a restore only once: beginRestore with permanentStart sets started, so a
        // repeated Start is ignored.
        RootEvent.Start -> if (started) Reduction(this) else beginRestore(permanentStart = true)

        is RootEvent.LayoutChanged -> Reduction(this)

        // Layout and host recollection events change nothing in the machine state; each returns it
        // unchanged.
        RootEvent.HostRecollected -> Reduction(this)

        RootEvent.RetryRestore -> when {
            // A retry is accepted only from the RestoreFailed screen and only while no restore is
            // in flight. Passing permanentStart = false leaves started as it was.
            ui !is RootUiState.RestoreFailed || restoreId != null -> Reduction(this)
            else -> beginRestore(permanentStart = false)
        }

        is RootEvent.AuthPageOpened -> openAuthPage(event.page)

        is RootEvent.AuthLocaleSelected -> if (event.locale !in setOf("en", "my")) {
            // Only the two codes "en" and "my" are accepted here; any other value is dropped
            // without touching authLocale.
            Reduction(this)
        } else {
            // authLocale is stored even when no sign-in screen is shown, so later SignInUiState
            // instances built from it pick up the choice.
            val withAuthLocale = copy(authLocale = event.locale)
            val signedOut = withAuthLocale.ui as? RootUiState.SignedOut
            // Only a SignedOut screen has its visible locale changed immediately; every other
            // screen keeps its UI unchanged.
            if (signedOut == null) Reduction(withAuthLocale) else Reduction(
                withAuthLocale.copy(
                    ui = RootUiState.SignedOut(signedOut.state.copy(locale = event.locale)),
                ),
            )
        }

        is RootEvent.LocaleAuthorityChanged -> {
            // Any value other than "my" maps to ENGLISH, so "fr" would show English for the
            // creator. authLocale below still stores the raw string.
            val creatorLocale = when (event.locale) {
                "my" -> CreatorLocale.MYANMAR
                else -> CreatorLocale.ENGLISH
            }
            // Home and TermsRequired update the creator's locale, and SignedOut updates the form
            // locale. Restoring and RestoreFailed are left as they are.
            val nextUi = when (val current = ui) {
                is RootUiState.Home -> current.copy(creator = current.creator.copy(locale = creatorLocale))
                is RootUiState.TermsRequired -> current.copy(creator = current.creator.copy(locale = creatorLocale))
                is RootUiState.SignedOut -> current.copy(
                    state = current.state.copy(locale = event.locale),
                )
                else -> current
            }
            Reduction(copy(ui = nextUi, authLocale = event.locale))
        }

        is RetainedAuthorizationFailed -> {
            // A retained authorization failure is acted on only if Home is showing the same
            // creator, the epoch is unchanged and no logout is in flight. Otherwise it belongs to
            // an older session.
            val current = ui as? RootUiState.Home
            if (current == null ||
                current.creator.id != event.owner ||
                epoch != event.epoch ||
                logoutId != null
            ) {
                Reduction(this)
            } else {
                // Only SessionExpired and TermsRequired escalate; any other error is ignored here.
                when (event.error) {
                    AppError.SessionExpired -> sessionExpired(current.creator.email)
                    AppError.TermsRequired -> beginTerms(
                        current.creator.copy(termsRequired = true),
                    )
                    else -> Reduction(this)
                }
            }
        }

        is SecuritySessionRetired ->
            if ((ui as? RootUiState.Home)?.creator?.id != event.owner || epoch != event.epoch) {
                Reduction(this)
            } else {
                // The sign-in form is prefilled with the email of the creator whose session was
                // retired.
                sessionExpired((ui as RootUiState.Home).creator.email)
            }

        // Recovery submission is guarded inside beginRecovery, which accepts it only on the
        // Recovery page.
        RootEvent.RecoverySubmitted -> beginRecovery()

        is RecoveryCompleted -> acceptRecovery(event)

        is RestoreCompleted -> acceptRestore(event)

        is RootEvent.EmailChanged -> updateSignedOut { state ->
            state.copy(
                email = event.value,
                emailRevision = state.emailRevision + 1,
                fieldErrors = state.fieldErrors - SignInField.Email,
                problem = null,
                requestId = null,
                sessionExpired = false,
            )
        }

        is RootEvent.PasswordChanged -> updateSignedOut { state ->
            state.copy(
                password = event.value,
                passwordRevision = state.passwordRevision + 1,
                fieldErrors = state.fieldErrors - SignInField.Password,
                problem = null,
                requestId = null,
            )
        }

        // Toggling visibility and the focus and entrance updates below apply only on a SignedOut
        // screen, through updateSignedOut.
        RootEvent.PasswordVisibilityToggled -> updateSignedOut { state ->
            state.copy(passwordVisible = !state.passwordVisible)
        }

        is RootEvent.SignInFocusChanged -> updateSignedOut { state ->
            state.copy(focusedField = event.field)
        }

        // Once consumed, the sheet entrance flag stays true for the rest of this SignedOut state,
        // until page switches or a new SignInUiState replace it.
        RootEvent.SignInSheetEntranceConsumed -> updateSignedOut { state ->
            state.copy(sheetEntranceConsumed = true)
        }

        // Google sign-in shares beginSignIn's double-submit guard with the password flow but sends
        // a different effect.
        RootEvent.GoogleSignInSubmitted -> beginSignIn(google = true)

        is GoogleSignInCompleted -> acceptGoogleSignIn(event)

        RootEvent.SignInSubmitted -> beginSignIn()

        is SignInCompleted -> acceptSignIn(event)

        // retryTerms decides between a full reload and a version refresh based on the current
        // terms state.
        RootEvent.RetryTerms -> retryTerms()

        is RootEvent.TermsAgreementChanged -> updateReadyTerms { state ->
            if (state.submitting || state.refreshingVersion) {
                // The agreement checkbox is frozen while an acceptance is submitting or a new
                // terms version is loading.
                state
            } else {
                // The consent validation message stays visible only while it was already shown and
                // the box is still unticked; for example, visible=true with agreed=true gives
                // false.
                state.copy(
                    agreed = event.agreed,
                    consentValidationVisible = state.consentValidationVisible && !event.agreed,
                )
            }
        }

        is RootEvent.TermsLegalExpansionChanged -> updateReadyTerms { state ->
            state.copy(legalExpanded = event.expanded)
        }

        is RootEvent.TermsScrollChanged -> updateReadyTerms { state ->
            state.copy(
                scrollIndex = event.index.coerceAtLeast(0),
                scrollOffset = event.offset.coerceAtLeast(0),
            )
        }

        // The stagger flag and the other terms updates here reach only a Ready terms state;
        // Loading and LoadFailed ignore them.
        RootEvent.TermsCardStaggerConsumed -> updateReadyTerms { state ->
            state.copy(cardStaggerConsumed = true)
        }

        // All guards for acceptance, including the agreement check and the in-flight check, live
        // in beginAcceptTerms.
        RootEvent.TermsAcceptSubmitted -> beginAcceptTerms()

        is TermsCompleted -> acceptTermsLoad(event)

        is AcceptCompleted -> acceptTermsAcceptance(event)

        // A retry is meant for an initial load failure, and a refresh is meant for already loaded
        // content; each function below enforces its own precondition.
        RootEvent.DashboardRetry -> beginDashboardRetry()

        RootEvent.DashboardRefresh -> beginDashboardRefresh()

        is RootEvent.RankingSelected -> selectRanking(event.query, event.refresh)

        is RankingsCompleted -> acceptRanking(event)

        is RootEvent.RankingScrollChanged -> {
            // Ranking scroll positions live in the Home state's RankingsState, so they are dropped
            // on any other screen.
            val home = ui as? RootUiState.Home
            if (home == null) {
                Reduction(this)
            } else {
                // RankingsState.scroll receives the kind, so each ranking list keeps its own
                // position.
                Reduction(copy(ui = home.copy(
                    rankings = home.rankings.scroll(event.kind, event.index, event.offset),
                )))
            }
        }

        is DashboardCompleted -> acceptDashboard(event)

        is RootEvent.DashboardScrollChanged -> updateLoadedDashboard { loaded ->
            loaded.withScroll(
                event.index.coerceAtLeast(0),
                event.offset.coerceAtLeast(0),
            )
        }

        is RootEvent.ChartCurrencySelected -> updateLoadedDashboard { loaded ->
            val currencies = loaded.dashboard.chartCurrencies()
            // A currency that the dashboard does not offer is ignored and the loaded state is
            // returned unchanged.
            val next = if (event.currency in currencies) {
                // Switching currency resets the selected point to the chart model's default index
                // for that currency, discarding the previous point.
                val point = EarningsPulseChartModel.from(loaded.dashboard.payoutTrend, event.currency).selectedIndex
                loaded.withChartSelection(event.currency, point)
            } else {
                loaded
            }
            next
        }

        is RootEvent.ChartPointSelected -> updateLoadedDashboard { loaded ->
            loaded.withChartPoint(event.index)
        }

        // The reveal flag is carried across reloads by toUiState only when the payout trend is
        // unchanged.
        RootEvent.DashboardChartRevealConsumed -> updateLoadedDashboard { loaded ->
            loaded.withChartRevealConsumed()
        }

        is RootEvent.OpenDistribution ->
            navigateDistribution(AppDestination.distribution(event.draftId, event.screenId, event.selectedTrackId))

        is RootEvent.UpdateDistributionTrackSelection -> updateDistributionTrackSelection(event.trackId)

        // Closing pops every consecutive Distribution entry from the top of the history, falling
        // back to the home history if the stack empties.
        RootEvent.CloseDistribution -> closeDestinationFamily { it is AppDestination.Distribution }

        is RootEvent.OpenFinance ->
            updateHomeDestination { AppDestination.finance(event.screenId) }

        is RootEvent.OpenFinanceReport ->
            updateHomeDestination { AppDestination.financeReport(event.publicId) }

        // Finance and Growth close the same way, popping only entries of their own destination
        // type.
        RootEvent.CloseFinance -> closeDestinationFamily { it is AppDestination.Finance }

        is RootEvent.OpenGrowth -> {
            // The reset key identifies a Growth session. Moving between Growth routes keeps the
            // existing key; entering Growth from elsewhere, or reopening the same route, takes a
            // fresh key from the operation counter.
            val destination = navigation.current as? AppDestination.Growth
            val resetKey = if (destination != null && destination.route != event.route) {
                // For example, on Growth(route A, key 3) opening route B yields Growth(B, 3) and
                // leaves the counter untouched.
                destination.resetKey
            } else {
                // For example, with nextOperationId = 7 and no Growth on top, the new key is 7 and
                // the counter later becomes 8.
                nextOperationId
            }
            // updateHomeDestination may pop instead of push when the new Growth value equals the
            // entry just below the top.
            val next = updateHomeDestination {
                AppDestination.Growth(event.route, resetKey)
            }
            // The counter advances only when a fresh key was taken, so that value is never handed
            // out again as an operation id.
            Reduction(
                next.state.copy(
                    nextOperationId = if (resetKey == nextOperationId) resetKey + 1L else nextOperationId,
                ),
                next.effects,
            )
        }

        // Closing Growth pops all stacked Growth entries, whatever their routes or keys.
        RootEvent.CloseGrowth -> closeDestinationFamily { it is AppDestination.Growth }

        is RootEvent.OpenCompanionDestination ->
            updateHomeDestination { MobileReleaseAccessPolicy.sanitize(event.destination) }

        // Back behaves differently per screen: on auth pages it toggles between SignIn and
        // Welcome, on the terms screen it logs out, and on Home it pops the history.
        RootEvent.NavigateBack -> {
            val signedOut = ui as? RootUiState.SignedOut
            when {
                // Any page other than SignIn, such as Recovery, goes back to SignIn; SignIn itself
                // goes back to Welcome.
                signedOut != null -> openAuthPage(
                    if (signedOut.state.page == AuthPage.SignIn) AuthPage.Welcome else AuthPage.SignIn,
                )
                // The terms screen has no history to pop, so backing out of it ends the session.
                ui is RootUiState.TermsRequired -> beginLogout()
                else -> popNavigation()
            }
        }

        is RootEvent.OpenTopLevel -> replaceTopLevel(event.destination)

        is RootEvent.RestoreNavigation -> restoreNavigation(event.snapshot)

        is RootEvent.SeedDeepLink -> seedDeepLink(event.destination)

        // Logout guards against repeats and against screens without a creator inside beginLogout.
        RootEvent.Logout -> beginLogout()

        is LogoutCompleted -> if (logoutId != event.id || epoch != event.epoch) {
            // A completion for a different logout id or an older epoch is ignored.
            Reduction(this)
        } else {
            // The epoch was already bumped when the logout began, so this only resets the screen
            // to a fresh sign-in form in authLocale and clears the pending operation ids and
            // navigation.
            Reduction(
                copy(
                    ui = RootUiState.SignedOut(SignInUiState(locale = authLocale)),
                    restoreId = null,
                    signInId = null,
                    termsId = null,
                    acceptId = null,
                    dashboardId = null,
                    logoutId = null,
                    pendingRestoredNavigation = null,
                    navigation = AppNavigationHistory.home(),
                ),
            )
        }

        is CompanionNavigationRequested -> when (val navigation = event.navigation) {
            // The companion asking for sign-in is treated like a session expiry while a creator is
            // shown, prefilling that creator's email.
            CompanionNavigation.SignIn -> when (val current = ui) {
                is RootUiState.Home -> sessionExpired(current.creator.email)
                is RootUiState.TermsRequired -> sessionExpired(current.creator.email)
                else -> Reduction(this)
            }
            is CompanionNavigation.PasswordChanged -> passwordChanged(navigation.creator)
            // The epoch is bumped before restoring, so every in-flight result from the old session
            // is discarded and the Restore effect carries the new epoch.
            CompanionNavigation.ReconcileSession -> copy(epoch = epoch + 1).beginRestore(permanentStart = false)
            // The terms flow is forced only from Home; every other screen ignores the request.
            CompanionNavigation.Terms -> (ui as? RootUiState.Home)?.let {
                beginTerms(it.creator.copy(termsRequired = true))
            } ?: Reduction(this)
            is CompanionNavigation.DeepLinkResolved -> seedDeepLink(navigation.route)
        }
    }
}

// Going to the destination just below the current one pops instead of pushing a duplicate.
private fun MachineState.updateHomeDestination(
    transform: (AppDestination) -> AppDestination,
): Reduction {
    // Destination changes apply only on Home; any other screen returns the state unchanged.
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    val nextDestination = transform(navigation.current)
    val destinations = navigation.destinations
    val nextNavigation = when {
        // With a single entry, getOrNull(-1) returns null, so the new destination is pushed. With
        // two or more entries, pop is required to succeed.
        destinations.getOrNull(destinations.lastIndex - 1) == nextDestination -> requireNotNull(navigation.pop())
        else -> navigation.push(nextDestination)
    }
    // The Home UI's destination is always taken from the new history's current entry, keeping the
    // two in step.
    return Reduction(
        copy(
            ui = home.copy(destination = nextNavigation.current),
            navigation = nextNavigation,
        ),
    )
}

private fun MachineState.navigateDistribution(destination: AppDestination.Distribution): Reduction {
    // Distribution navigation applies only on Home, like the other destination changes.
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    val destinations = navigation.destinations
    val nextNavigation = when {
        // Returning to the entry just below the top pops, as in updateHomeDestination.
        destinations.getOrNull(destinations.lastIndex - 1) == destination -> requireNotNull(navigation.pop())
        // Moving between Distribution screens is a plain push. Entering Distribution from any
        // other destination uses pushWorkflow instead.
        navigation.current is AppDestination.Distribution ->
            navigation.push(destination)
        else -> navigation.pushWorkflow(destination)
    }
    return Reduction(
        copy(
            ui = home.copy(destination = nextNavigation.current),
            navigation = nextNavigation,
        ),
    )
}

private fun MachineState.updateDistributionTrackSelection(trackId: String): Reduction {
    // Track selection is ignored unless Home is shown and the current destination is a
    // Distribution screen.
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    val current = navigation.current as? AppDestination.Distribution ?: return Reduction(this)
    // Only the TrackEditor screen accepts a selection, and choosing the already selected track is
    // a no-op.
    if (current.screen != DistributionScreen.TrackEditor ||
        current.selectedTrackId == trackId
    ) {
        return Reduction(this)
    }
    // The current entry is replaced rather than pushed, so Back does not step through earlier
    // track selections.
    val nextNavigation = navigation.replaceCurrent(current.copy(selectedTrackId = trackId))
    return Reduction(copy(ui = home.copy(destination = nextNavigation.current), navigation = nextNavigation))
}

private fun MachineState.popNavigation(): Reduction {
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    // At the root, pop returns null and the state is left as is, so Back on the first destination
    // does nothing here.
    val nextNavigation = navigation.pop() ?: return Reduction(this)
    return Reduction(
        copy(
            ui = home.copy(destination = nextNavigation.current),
            navigation = nextNavigation,
        ),
    )
}

// Pops while the current destination belongs to the family, falling back to the home history.
private fun MachineState.closeDestinationFamily(matches: (AppDestination) -> Boolean): Reduction {
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    var nextNavigation = navigation
    while (matches(nextNavigation.current)) {
        // When popping would leave no entry, the history is replaced by the home history, whose
        // current entry is then tested again by the loop.
        nextNavigation = nextNavigation.pop() ?: AppNavigationHistory.home()
    }
    return Reduction(
        copy(
            ui = home.copy(destination = nextNavigation.current),
            navigation = nextNavigation,
        ),
    )
}

private fun MachineState.replaceTopLevel(destination: StudioTopLevelDestination): Reduction {
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    // Overview maps to Home, Releases to Catalog, Earnings to the Earnings finance screen and More
    // to Profile.
    val target = when (destination) {
        StudioTopLevelDestination.Studio -> AppDestination.Studio
        StudioTopLevelDestination.Overview -> AppDestination.Home
        StudioTopLevelDestination.Releases -> AppDestination.Catalog
        StudioTopLevelDestination.Earnings ->
            AppDestination.Finance(FinanceScreen.Earnings)
        StudioTopLevelDestination.More -> AppDestination.Profile
    }
    // A top-level switch replaces the root of the history instead of pushing onto it.
    val nextNavigation = navigation.replaceRoot(target)
    return Reduction(
        copy(
            ui = home.copy(destination = nextNavigation.current),
            navigation = nextNavigation,
        ),
    )
}

private fun MachineState.restoreNavigation(snapshot: CreatorNavigationSnapshot): Reduction {
    // Before Home is shown, the snapshot is parked in pendingRestoredNavigation for beginDashboard
    // to apply once a creator is known.
    val home = ui as? RootUiState.Home
        ?: return Reduction(copy(pendingRestoredNavigation = snapshot))
    // A snapshot belonging to another creator is discarded in favour of the home history; a
    // matching one is passed through the mobile release access sanitizer.
    val safeHistory = when (snapshot.creatorId) {
        home.creator.id -> snapshot.history.sanitizedForMobileReleaseAccess()
        else -> AppNavigationHistory.home()
    }
    return Reduction(
        copy(
            ui = home.copy(destination = safeHistory.current),
            navigation = safeHistory,
            pendingRestoredNavigation = null,
        ),
    )
}

/**
 * A companion route is first converted to an app destination and then seeded like any other deep
 * link.
 */
private fun MachineState.seedDeepLink(route: CompanionRoute): Reduction =
    seedDeepLink(route.toAppDestination())

private fun MachineState.seedDeepLink(destination: AppDestination): Reduction {
    // Unlike restored navigation, a deep link arriving outside Home is dropped rather than stored
    // for later.
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    // The destination is sanitized by MobileReleaseAccessPolicy before the history seeds it.
    val nextNavigation = navigation.seedDeepLink(
        MobileReleaseAccessPolicy.sanitize(destination),
    )
    return Reduction(
        copy(
            ui = home.copy(destination = nextNavigation.current),
            navigation = nextNavigation,
        ),
    )
}

/**
 * Takedown and legacy draft redirect events both land on Catalog. Any companion event not listed
 * maps to null.
 */
internal fun CompanionEvent.appDestinationOrNull(): AppDestination? = when (this) {
    CompanionEvent.OpenHome -> AppDestination.Home
    CompanionEvent.OpenCatalog -> AppDestination.Catalog
    is CompanionEvent.OpenTakedown -> AppDestination.Catalog
    is CompanionEvent.OpenRelease -> AppDestination.Release(id)
    is CompanionEvent.OpenTrack -> AppDestination.Track(releaseId, trackId)
    CompanionEvent.OpenSearch -> AppDestination.Search
    CompanionEvent.OpenNotifications -> AppDestination.Notifications
    CompanionEvent.OpenProfile -> AppDestination.Profile
    is CompanionEvent.OpenProfileEdit -> AppDestination.ProfileEdit(screen)
    CompanionEvent.OpenPreferences -> AppDestination.Preferences
    CompanionEvent.OpenSecurity -> AppDestination.Security
    CompanionEvent.OpenTeamAccess -> AppDestination.TeamAccess
    CompanionEvent.OpenDevices -> AppDestination.Devices
    CompanionEvent.LegacyDraftRedirected -> AppDestination.Catalog
    else -> null
}

/**
 * Exhaustive over CompanionRoute, so adding a route variant forces a matching destination here.
 */
internal fun CompanionRoute.toAppDestination(): AppDestination = when (this) {
    CompanionRoute.Home -> AppDestination.Home
    CompanionRoute.Catalog -> AppDestination.Catalog
    is CompanionRoute.Release -> AppDestination.Release(id)
    is CompanionRoute.Track -> AppDestination.Track(releaseId, trackId)
    CompanionRoute.Search -> AppDestination.Search
    CompanionRoute.Notifications -> AppDestination.Notifications
    CompanionRoute.Profile -> AppDestination.Profile
    is CompanionRoute.ProfileEdit -> AppDestination.ProfileEdit(screen)
    CompanionRoute.Preferences -> AppDestination.Preferences
    CompanionRoute.Security -> AppDestination.Security
    CompanionRoute.TeamAccess -> AppDestination.TeamAccess
    CompanionRoute.Devices -> AppDestination.Devices
}

/**
 * Inverse of toAppDestination for the shared destinations. Studio, workflow and finance-style
 * destinations have no companion route and return null.
 */
internal fun AppDestination.toCompanionRouteOrNull(): CompanionRoute? = when (this) {
    AppDestination.Home -> CompanionRoute.Home
    AppDestination.Catalog -> CompanionRoute.Catalog
    is AppDestination.Release -> CompanionRoute.Release(id)
    is AppDestination.Track -> CompanionRoute.Track(releaseId, trackId)
    AppDestination.Search -> CompanionRoute.Search
    AppDestination.Notifications -> CompanionRoute.Notifications
    AppDestination.Profile -> CompanionRoute.Profile
    is AppDestination.ProfileEdit -> CompanionRoute.ProfileEdit(screen)
    AppDestination.Preferences -> CompanionRoute.Preferences
    AppDestination.Security -> CompanionRoute.Security
    AppDestination.TeamAccess -> CompanionRoute.TeamAccess
    AppDestination.Devices -> CompanionRoute.Devices
    // Adding a new AppDestination variant makes this when non-exhaustive until it is listed here
    // or mapped.
    AppDestination.NewRelease,
    is AppDestination.IntakeReceipt,
    AppDestination.Studio,
    is AppDestination.Distribution,
    is AppDestination.Rankings,
    is AppDestination.Finance,
    is AppDestination.Growth,
    -> null
}

/**
 * Studio and Earnings have no dedicated companion event, so both report a restored Home route.
 */
internal fun StudioTopLevelDestination.companionRootEvent(): CompanionEvent = when (this) {
    StudioTopLevelDestination.Studio -> CompanionEvent.NavigationRestored(CompanionRoute.Home)
    StudioTopLevelDestination.Overview -> CompanionEvent.OpenHome
    StudioTopLevelDestination.Releases -> CompanionEvent.OpenCatalog
    StudioTopLevelDestination.Earnings -> CompanionEvent.NavigationRestored(CompanionRoute.Home)
    StudioTopLevelDestination.More -> CompanionEvent.OpenProfile
}

/**
 * Exhaustive mapping from a companion route to the event that opens it, paralleling
 * toAppDestination.
 */
internal fun CompanionRoute.openEvent(): CompanionEvent = when (this) {
    CompanionRoute.Home -> CompanionEvent.OpenHome
    CompanionRoute.Catalog -> CompanionEvent.OpenCatalog
    is CompanionRoute.Release -> CompanionEvent.OpenRelease(id)
    is CompanionRoute.Track -> CompanionEvent.OpenTrack(releaseId, trackId)
    CompanionRoute.Search -> CompanionEvent.OpenSearch
    CompanionRoute.Notifications -> CompanionEvent.OpenNotifications
    CompanionRoute.Profile -> CompanionEvent.OpenProfile
    is CompanionRoute.ProfileEdit -> CompanionEvent.OpenProfileEdit(screen)
    CompanionRoute.Preferences -> CompanionEvent.OpenPreferences
    CompanionRoute.Security -> CompanionEvent.OpenSecurity
    CompanionRoute.TeamAccess -> CompanionEvent.OpenTeamAccess
    CompanionRoute.Devices -> CompanionEvent.OpenDevices
}

internal fun RootUiState.creatorIdOrNull(): String? = when (this) {
    is RootUiState.Home -> creator.id
    is RootUiState.TermsRequired -> creator.id
    // Screens without a signed-in creator yield null.
    RootUiState.Restoring, is RootUiState.RestoreFailed, is RootUiState.SignedOut -> null
}

internal fun RootUiState.creatorOrNull(): Creator? = when (this) {
    is RootUiState.Home -> creator
    is RootUiState.TermsRequired -> creator
    RootUiState.Restoring, is RootUiState.RestoreFailed, is RootUiState.SignedOut -> null
}

/**
 * The locale is written as the same "my" and "en" codes that the auth locale events accept. The
 * last two arguments are always null and an empty map.
 */
internal fun Creator.toCompanionProfile(): Profile = Profile(
    id,
    displayName,
    email,
    when (locale) {
        CreatorLocale.MYANMAR -> "my"
        CreatorLocale.ENGLISH -> "en"
    },
    null,
    emptyMap(),
)

/**
 * permanentStart is OR'd into started, so a retry or reconcile never clears a flag set by Start.
 */
private fun MachineState.beginRestore(permanentStart: Boolean): Reduction {
    val id = nextOperationId
    val next = copy(
        ui = RootUiState.Restoring,
        nextOperationId = id + 1,
        started = started || permanentStart,
        restoreId = id,
    )
    // The restore effect carries both the new id and the current epoch, which acceptRestore checks
    // on completion.
    return Reduction(next, listOf(RootEffect.Restore(id, epoch)))
}

private fun MachineState.acceptRestore(event: RestoreCompleted): Reduction {
    // Results for a superseded restore id or an older epoch are dropped.
    if (event.id != restoreId || event.epoch != epoch) return Reduction(this)
    val next = copy(restoreId = null)
    return when (val outcome = event.outcome) {
        is Outcome.Success -> {
            val creator = outcome.value
            when {
                // A successful restore with no creator means no session, so a fresh sign-in form
                // in authLocale is shown and any parked navigation is dropped.
                creator == null -> Reduction(
                    next.copy(
                        ui = RootUiState.SignedOut(SignInUiState(locale = authLocale)),
                        pendingRestoredNavigation = null,
                        navigation = AppNavigationHistory.home(),
                    ),
                )
                // A creator who still owes terms acceptance goes to the terms flow, and everyone
                // else goes to the dashboard, which applies any parked navigation.
                creator.termsRequired -> next.beginTerms(creator)
                else -> next.beginDashboard(creator)
            }
        }
        is Outcome.Failure -> {
            if (outcome.error == AppError.SessionExpired) {
                // No creator is known yet during restore, so the expired-session form starts with
                // an empty email.
                next.sessionExpired("")
            } else {
                // Network errors give no request id. Other errors keep a non-blank request id when
                // their type carries one.
                val mapped = outcome.error.toRestoreProblem()
                Reduction(
                    next.copy(
                        ui = RootUiState.RestoreFailed(
                            problem = mapped.first,
                            requestId = mapped.second,
                        ),
                    ),
                )
            }
        }
    }
}

private fun MachineState.beginSignIn(google: Boolean = false): Reduction {
    // Sign-in starts only from a SignedOut screen.
    val signedOut = ui as? RootUiState.SignedOut ?: return Reduction(this)
    val state = signedOut.state
    // Both the pending id and the form's submitting flag block a second submission while one is
    // running.
    if (signInId != null || state.submitting) return Reduction(this)

    val id = nextOperationId
    // Starting a submission clears field errors, the previous problem, its request id and the
    // session-expired banner.
    val submitting = state.copy(
        submitting = true,
        fieldErrors = emptyMap(),
        problem = null,
        requestId = null,
        sessionExpired = false,
    )
    val next = copy(
        ui = RootUiState.SignedOut(submitting),
        nextOperationId = id + 1,
        signInId = id,
    )

    // The password flow sends the email and password as they stand at submission; the Google
    // effect carries no credentials.
    return Reduction(
        next,
        listOf(
            if (google) RootEffect.GoogleSignIn(id, epoch)
            else RootEffect.SignIn(id, epoch, submitting.email, submitting.password),
        ),
    )
}

private fun MachineState.acceptGoogleSignIn(event: GoogleSignInCompleted): Reduction {
    // Stale Google results are dropped by the same id and epoch check used for password sign-in.
    if (event.id != signInId || event.epoch != epoch) return Reduction(this)
    return when (val outcome = event.outcome) {
        is Outcome.Success -> outcome.value?.let { creator ->
            acceptSignIn(SignInCompleted(event.id, event.epoch, Outcome.Success(creator)))
        } ?: run {
            // A successful Google flow without a creator returns to the form, clearing the
            // password and hiding it, and releases signInId without showing a problem.
            val signedOut = ui as RootUiState.SignedOut
            // The password revision is incremented so the password field is reset along with the
            // cleared value.
            Reduction(
                copy(
                    ui = RootUiState.SignedOut(
                        signedOut.state.copy(
                            submitting = false,
                            password = "",
                            passwordRevision = signedOut.state.passwordRevision + 1,
                            passwordVisible = false,
                        ),
                    ),
                    signInId = null,
                ),
            )
        }
        is Outcome.Failure -> acceptSignIn(
            SignInCompleted(event.id, event.epoch, outcome),
        )
    }
}

/**
 * Google results reach this function through a SignInCompleted built with the same id and epoch,
 * so they pass this check.
 */
private fun MachineState.acceptSignIn(event: SignInCompleted): Reduction {
    if (event.id != signInId || event.epoch != epoch) return Reduction(this)
    // If the screen has already left SignedOut, the result is discarded and only the pending id is
    // released.
    val signedOut = ui as? RootUiState.SignedOut ?: return Reduction(copy(signInId = null))
    val state = signedOut.state
    val next = copy(signInId = null)
    return when (val outcome = event.outcome) {
        is Outcome.Success -> {
            // A successful sign-in leads to terms or the dashboard, each starting its own
            // operation with a new id.
            if (outcome.value.termsRequired) {
                next.beginTerms(outcome.value)
            } else {
                next.beginDashboard(outcome.value)
            }
        }
        is Outcome.Failure -> when (outcome.error) {
            // A session expiry during sign-in keeps the email the user had typed.
            AppError.SessionExpired -> next.sessionExpired(state.email)
            else -> {
                // On other failures the password is cleared and hidden, and its revision bumped,
                // while the mapped problem, field errors and request id are shown.
                val mapped = outcome.error.toSignInProblem()
                Reduction(
                    next.copy(
                        ui = RootUiState.SignedOut(
                            state = state.copy(
                                submitting = false,
                                password = "",
                                passwordRevision = state.passwordRevision + 1,
                                passwordVisible = false,
                                problem = mapped.problem,
                                fieldErrors = mapped.fieldErrors,
                                requestId = mapped.requestId,
                            ),
                        ),
                    ),
                )
            }
        }
    }
}

/**
 * Entering terms resets navigation to home, drops parked navigation and forgets any dashboard
 * load, so that load's completion no longer matches dashboardId.
 */
private fun MachineState.beginTerms(creator: Creator): Reduction {
    val id = nextOperationId
    val next = copy(
        ui = RootUiState.TermsRequired(creator = creator, state = TermsUiState.Loading),
        nextOperationId = id + 1,
        termsId = id,
        dashboardId = null,
        navigation = AppNavigationHistory.home(),
        pendingRestoredNavigation = null,
    )
    // LoadTerms carries the current epoch so acceptTermsLoad can discard results from an older
    // session.
    return Reduction(next, listOf(RootEffect.LoadTerms(id, epoch)))
}

private fun MachineState.retryTerms(): Reduction {
    // Retrying applies only on the terms screen and only while no terms load is in flight.
    val required = ui as? RootUiState.TermsRequired ?: return Reduction(this)
    if (termsId != null) return Reduction(this)
    val nextLoading = when (val state = required.state) {
        is TermsUiState.Ready -> if (state.versionRefreshRequired) {
            state.copy(
                problem = null,
                requestId = null,
                refreshingVersion = true,
            )
        } else {
            // A Ready state that needs no refresh has nothing to retry.
            return Reduction(this)
        }
        // While already loading, a second load is not started.
        TermsUiState.Loading -> return Reduction(this)
        is TermsUiState.LoadFailed -> TermsUiState.Loading
    }
    val id = nextOperationId
    val next = copy(
        ui = required.copy(state = nextLoading),
        nextOperationId = id + 1,
        termsId = id,
    )
    return Reduction(next, listOf(RootEffect.LoadTerms(id, epoch)))
}

private fun MachineState.acceptTermsLoad(event: TermsCompleted): Reduction {
    // Only the pending terms load at the current epoch is applied.
    if (event.id != termsId || event.epoch != epoch) return Reduction(this)
    val required = ui as? RootUiState.TermsRequired ?: return Reduction(copy(termsId = null))
    val next = copy(termsId = null)
    return when (val outcome = event.outcome) {
        is Outcome.Success -> {
            val previous = required.state as? TermsUiState.Ready
            // During a version refresh the existing Ready state is reused but reset: agreement and
            // scroll go back to the start, and a change notice is shown. The legal section stays
            // expanded only if the new body is not blank.
            val nextTerms = if (previous != null && previous.versionRefreshRequired) {
                previous.copy(
                    terms = outcome.value,
                    agreed = false,
                    legalExpanded = previous.legalExpanded && outcome.value.legalBody.isNotBlank(),
                    scrollIndex = 0,
                    scrollOffset = 0,
                    submitting = false,
                    problem = null,
                    requestId = null,
                    versionRefreshRequired = false,
                    versionChangeNotice = "The terms changed. Review the current version before accepting.",
                    cardStaggerConsumed = false,
                    consentValidationVisible = false,
                    refreshingVersion = false,
                )
            } else {
                // An initial load, or a reload that is not refreshing the version, starts from a
                // fresh Ready state.
                TermsUiState.Ready(terms = outcome.value)
            }
            Reduction(
                next.copy(ui = required.copy(state = nextTerms)),
            )
        }
        is Outcome.Failure -> when (outcome.error) {
            AppError.SessionExpired -> next.sessionExpired(required.creator.email)
            else -> {
                val mapped = outcome.error.toTermsProblem()
                // A failure on top of already shown terms keeps the content and marks
                // versionRefreshRequired, so the next retry takes the refresh path in retryTerms.
                val nextTerms = if (required.state is TermsUiState.Ready) {
                    (required.state as TermsUiState.Ready).copy(
                        problem = mapped.first,
                        requestId = mapped.second,
                        versionRefreshRequired = true,
                        refreshingVersion = false,
                    )
                } else {
                    // A failure before any terms were shown becomes the LoadFailed screen.
                    TermsUiState.LoadFailed(mapped.first, mapped.second)
                }
                Reduction(next.copy(ui = required.copy(state = nextTerms)))
            }
        }
    }
}

private fun MachineState.beginAcceptTerms(): Reduction {
    val required = ui as? RootUiState.TermsRequired ?: return Reduction(this)
    val ready = required.state as? TermsUiState.Ready ?: return Reduction(this)
    // Acceptance is blocked while one is in flight or when the Ready state reports acceptance
    // disabled.
    if (acceptId != null || !ready.acceptEnabled) return Reduction(this)
    // Pressing accept without agreeing shows the consent message and increments
    // consentFocusRequest, so every press yields a new value even when the message is already
    // visible.
    if (!ready.agreed) {
        return Reduction(
            copy(
                ui = required.copy(
                    state = ready.copy(
                        consentValidationVisible = true,
                        consentFocusRequest = ready.consentFocusRequest + 1,
                    ),
                ),
            ),
        )
    }
    val id = nextOperationId
    val next = copy(
        ui = required.copy(
            state = ready.copy(
                submitting = true,
                problem = null,
                requestId = null,
                consentValidationVisible = false,
            ),
        ),
        nextOperationId = id + 1,
        acceptId = id,
    )
    // The effect carries the version of the terms being accepted, taken from the Ready state.
    return Reduction(next, listOf(RootEffect.AcceptTerms(id, epoch, ready.terms.version)))
}

private fun MachineState.acceptTermsAcceptance(event: AcceptCompleted): Reduction {
    // Only the pending acceptance at the current epoch is applied.
    if (event.id != acceptId || event.epoch != epoch) return Reduction(this)
    val required = ui as? RootUiState.TermsRequired
        ?: return Reduction(copy(acceptId = null))
    val ready = required.state as? TermsUiState.Ready
        ?: return Reduction(copy(acceptId = null))
    val next = copy(acceptId = null)
    return when (val outcome = event.outcome) {
        is Outcome.Success -> next.beginDashboard(required.creator.copy(termsRequired = false))
        is Outcome.Failure -> when (val error = outcome.error) {
            AppError.SessionExpired -> next.sessionExpired(required.creator.email)
            is AppError.Conflict -> {
                val nextRequired = required.copy(
                    state = ready.copy(
                        agreed = false,
                        scrollIndex = 0,
                        scrollOffset = 0,
                        submitting = false,
                        problem = null,
                        requestId = error.requestId,
                        versionRefreshRequired = true,
                        versionChangeNotice = "The terms changed. Review the current version before accepting.",
                        consentValidationVisible = false,
                        refreshingVersion = true,
                    ),
                )
                // The id comes from next, which already has acceptId cleared, and the reload is
                // tracked as termsId so acceptTermsLoad applies its refresh branch.
                val id = next.nextOperationId
                Reduction(
                    next.copy(
                        ui = nextRequired,
                        nextOperationId = id + 1,
                        termsId = id,
                    ),
                    listOf(RootEffect.LoadTerms(id, next.epoch)),
                )
            }
            else -> {
                // Other failures keep the agreement and show the mapped problem, re-enabling
                // submission.
                val mapped = error.toTermsProblem()
                Reduction(
                    next.copy(
                        ui = required.copy(
                            state = ready.copy(
                                submitting = false,
                                problem = mapped.first,
                                requestId = mapped.second,
                            ),
                        ),
                    ),
                )
            }
        }
    }
}

private fun MachineState.beginDashboard(creator: Creator): Reduction {
    val id = nextOperationId
    // A parked navigation snapshot is applied if it belongs to this creator, replaced by home if
    // it belongs to another, and without a snapshot the current history is kept.
    val restored = pendingRestoredNavigation?.let { snapshot ->
        when (snapshot.creatorId) {
            creator.id -> snapshot.history.sanitizedForMobileReleaseAccess()
            else -> AppNavigationHistory.home()
        }
    } ?: navigation
    // Rankings start from an empty RankingsState. Tracks is selected first, and its resulting
    // state is used to select Platforms, so both requests are recorded.
    val tracks = RankingsState().select(RankingQuery(RankingKind.Tracks))
    val platforms = tracks.state.select(RankingQuery(RankingKind.Platforms))
    // Any pending terms load or acceptance is released, and the dashboard load is tracked under
    // the new id.
    val next = copy(
        ui = RootUiState.Home(
            creator = creator,
            state = DashboardUiState.Loading,
            destination = restored.current,
            rankings = platforms.state,
        ),
        nextOperationId = id + 1,
        termsId = null,
        acceptId = null,
        dashboardId = id,
        pendingRestoredNavigation = null,
        navigation = restored,
    )
    // Three effects start together: the dashboard load and one rankings load each for tracks and
    // platforms. The `!!` relies on a fresh selection always producing a request.
    return Reduction(
        next,
        listOf(
            RootEffect.LoadDashboard(id, epoch),
            RootEffect.LoadRankings(tracks.request!!, epoch),
            RootEffect.LoadRankings(platforms.request!!, epoch),
        ),
    )
}

private fun MachineState.selectRanking(query: RankingQuery, refresh: Boolean): Reduction {
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    // RankingsState decides whether a load is needed; a selection without a request only changes
    // the shown state.
    val transition = home.rankings.select(query, refresh)
    return Reduction(
        state = copy(ui = home.copy(rankings = transition.state)),
        effects = transition.request?.let { listOf(RootEffect.LoadRankings(it, epoch)) }
            ?: emptyList(),
    )
}

private fun MachineState.acceptRanking(event: RankingsCompleted): Reduction {
    // Rankings results are checked only against the epoch. Matching them to their request is left
    // to RankingsState.complete.
    if (event.epoch != epoch) return Reduction(this)
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    val nextRankings = when (val outcome = event.outcome) {
        is Outcome.Success -> home.rankings.complete(event.request, outcome.value)
        is Outcome.Failure -> when (outcome.error) {
            // Session expiry and terms requirements from a rankings load escalate exactly as they
            // do for the dashboard.
            AppError.SessionExpired -> return sessionExpired(home.creator.email)
            AppError.TermsRequired -> return beginTerms(home.creator.copy(termsRequired = true))
            else -> home.rankings.complete(event.request, null, outcome.error)
        }
    }
    return Reduction(copy(ui = home.copy(rankings = nextRankings)))
}

private fun MachineState.beginDashboardRetry(): Reduction {
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    // A retry is only for the initial failure screen and only when no dashboard load is running.
    if (
        dashboardId != null ||
        home.state !is DashboardUiState.InitialFailure
    ) {
        return Reduction(this)
    }
    val id = nextOperationId
    return Reduction(
        copy(
            ui = home.copy(state = DashboardUiState.Loading),
            nextOperationId = id + 1,
            dashboardId = id,
        ),
        listOf(RootEffect.LoadDashboard(id, epoch)),
    )
}

private fun MachineState.beginDashboardRefresh(): Reduction {
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    // A refresh needs content already loaded; Loading and InitialFailure ignore it.
    val loaded = home.state.asLoaded()
        ?: return Reduction(this)
    // A refresh is not started while a dashboard load is pending or one is already marked
    // refreshing.
    if (dashboardId != null || loaded.refreshing) return Reduction(this)
    val id = nextOperationId
    // Both ranking kinds are reselected with refresh=true, chaining the state through the two
    // calls as beginDashboard does.
    val tracks = home.rankings.select(RankingQuery(RankingKind.Tracks), true)
    val platforms = tracks.state.select(RankingQuery(RankingKind.Platforms), true)
    return Reduction(
        copy(
            ui = home.copy(
                state = loaded.withRefresh(true, null, null).toUiState(),
                rankings = platforms.state,
            ),
            nextOperationId = id + 1,
            dashboardId = id,
        ),
        buildList {
            add(RootEffect.LoadDashboard(id, epoch))
            // listOfNotNull skips a ranking kind for which select produced no request.
            listOfNotNull(tracks.request, platforms.request).forEach {
                add(RootEffect.LoadRankings(it, epoch))
            }
        },
    )
}

private fun MachineState.acceptDashboard(event: DashboardCompleted): Reduction {
    // Only the pending dashboard load at the current epoch is applied.
    if (event.id != dashboardId || event.epoch != epoch) return Reduction(this)
    // If Home is no longer shown, the result is dropped and only dashboardId is released.
    val home = ui as? RootUiState.Home ?: return Reduction(copy(dashboardId = null))
    val loaded = home.state.asLoaded()
    val next = copy(dashboardId = null)
    return when (val outcome = event.outcome) {
        is Outcome.Success -> Reduction(
            next.copy(
                ui = home.copy(
                    state = outcome.value.toUiState(current = loaded),
                ),
            ),
        )
        is Outcome.Failure -> when (outcome.error) {
            AppError.SessionExpired -> next.sessionExpired(home.creator.email)
            AppError.TermsRequired -> next.beginTerms(home.creator.copy(termsRequired = true))
            else -> if (loaded == null) {
                val mapped = outcome.error.toDashboardProblem()
                Reduction(
                    next.copy(
                        ui = home.copy(
                            state = DashboardUiState.InitialFailure(
                                problem = mapped.first,
                                requestId = mapped.second,
                            ),
                        ),
                    ),
                )
            } else {
                // With content already on screen, the failure ends the refresh and shows the
                // problem alongside the old data.
                val mapped = outcome.error.toDashboardProblem()
                Reduction(
                    next.copy(
                        ui = home.copy(
                            state = loaded.withRefresh(false, mapped.first, mapped.second).toUiState(),
                        ),
                    ),
                )
            }
        }
    }
}

private fun MachineState.beginLogout(): Reduction {
    // Logout is ignored while one is already running or on screens without a signed-in creator.
    if (logoutId != null || ui is RootUiState.SignedOut ||
        ui is RootUiState.RestoreFailed ||
        ui is RootUiState.Restoring
    ) {
        return Reduction(this)
    }
    // The epoch is bumped at the start, so every pending result is discarded. The Logout effect
    // carries the new epoch, which LogoutCompleted must match.
    val nextEpoch = epoch + 1
    val id = nextOperationId
    // Home stays visible, reset to its Home destination, while logging out. The terms screen
    // switches to Restoring instead.
    val target = ui as? RootUiState.Home
    return Reduction(
        copy(
            ui = target?.copy(
                destination = AppDestination.Home,
            ) ?: RootUiState.Restoring,
            epoch = nextEpoch,
            nextOperationId = id + 1,
            restoreId = null,
            signInId = null,
            termsId = null,
            acceptId = null,
            dashboardId = null,
            logoutId = id,
            pendingRestoredNavigation = null,
            navigation = AppNavigationHistory.home(),
        ),
        listOf(RootEffect.Logout(id, nextEpoch)),
    )
}

/**
 * Only a change for the creator currently shown is applied. The epoch bump discards results of
 * requests started before the change, so a pending dashboard load and pending rankings are sent again.
 */
private fun MachineState.passwordChanged(creator: Creator): Reduction {
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    if (home.creator.id != creator.id) return Reduction(this)
    val nextEpoch = epoch + 1
    val id = nextOperationId
    // For example, with nextOperationId = 12 and a pending dashboard load, the load is reissued as
    // id 12 under the new epoch and the counter becomes 13. Without a pending load, the counter
    // stays at 12.
    val reloadDashboard = dashboardId != null
    return Reduction(
        copy(
            ui = home.copy(creator = creator),
            epoch = nextEpoch,
            nextOperationId = if (reloadDashboard) id + 1 else id,
            dashboardId = if (reloadDashboard) id else null,
        ),
        buildList {
            if (reloadDashboard) add(RootEffect.LoadDashboard(id, nextEpoch))
            // Each ranking request still in flight is resent unchanged apart from the new epoch,
            // so its completion passes acceptRanking's epoch check.
            home.rankings.inFlight().forEach { add(RootEffect.LoadRankings(it, nextEpoch)) }
        },
    )
}

private fun MachineState.sessionExpired(email: String): Reduction {
    // The epoch bump makes every in-flight result stale, and all operation ids except recoveryId
    // are cleared below.
    val nextEpoch = epoch + 1
    return Reduction(
        copy(
            ui = RootUiState.SignedOut(
                SignInUiState(
                    page = AuthPage.SignIn,
                    locale = authLocale,
                    email = email,
                    emailRevision = ((ui as? RootUiState.SignedOut)?.state?.emailRevision ?: 0L) + 1,
                    passwordRevision = ((ui as? RootUiState.SignedOut)
                        ?.state?.passwordRevision ?: 0L) + 1,
                    problem = SignInProblem.SessionExpired,
                    sessionExpired = true,
                ),
            ),
            epoch = nextEpoch,
            restoreId = null,
            signInId = null,
            termsId = null,
            acceptId = null,
            dashboardId = null,
            logoutId = null,
            navigation = AppNavigationHistory.home(),
            pendingRestoredNavigation = null,
        ),
    )
}

private inline fun MachineState.updateSignedOut(
    transform: (SignInUiState) -> SignInUiState,
): Reduction {
    // Each update helper is a no-op when the screen is not the kind it edits.
    val signedOut = ui as? RootUiState.SignedOut ?: return Reduction(this)
    return Reduction(copy(ui = RootUiState.SignedOut(transform(signedOut.state))))
}

private inline fun MachineState.updateReadyTerms(
    transform: (TermsUiState.Ready) -> TermsUiState.Ready,
): Reduction {
    val required = ui as? RootUiState.TermsRequired ?: return Reduction(this)
    // Terms updates apply only to Ready, ignoring Loading and LoadFailed.
    val ready = required.state as? TermsUiState.Ready ?: return Reduction(this)
    return Reduction(copy(ui = required.copy(state = transform(ready))))
}

private inline fun MachineState.updateLoadedDashboard(
    transform: (LoadedDashboard) -> LoadedDashboard,
): Reduction {
    val home = ui as? RootUiState.Home ?: return Reduction(this)
    // Dashboard updates need loaded content, and the result is converted back into Content or
    // Empty by toUiState.
    val loaded = home.state.asLoaded() ?: return Reduction(this)
    return Reduction(copy(ui = home.copy(state = transform(loaded).toUiState())))
}

private fun MachineState.openAuthPage(page: AuthPage): Reduction {
    // Page changes apply only on the signed-out screens.
    val signedOut = ui as? RootUiState.SignedOut ?: return Reduction(this)
    val state = signedOut.state
    // Switching pages keeps the email but clears the password and hides it, and it drops focus,
    // errors and the submitting flag.
    return Reduction(
        copy(
            ui = RootUiState.SignedOut(
                state.copy(
                    page = page,
                    password = "",
                    passwordRevision = state.passwordRevision + 1,
                    passwordVisible = false,
                    focusedField = null,
                    submitting = false,
                    fieldErrors = emptyMap(),
                    problem = null,
                    requestId = null,
                ),
            ),
            epoch = epoch + 1,
            signInId = null,
            recoveryId = null,
        ),
    )
}

private fun MachineState.beginRecovery(): Reduction {
    val signedOut = ui as? RootUiState.SignedOut ?: return Reduction(this)
    val state = signedOut.state
    // Recovery starts only on the Recovery page, and the submitting flag and recoveryId both block
    // a repeat.
    if (state.page != AuthPage.Recovery || state.submitting || recoveryId != null) return Reduction(this)
    val id = nextOperationId
    val next = copy(
        ui = RootUiState.SignedOut(
            state.copy(
                submitting = true,
                fieldErrors = emptyMap(),
                problem = null,
            ),
        ),
        nextOperationId = id + 1,
        recoveryId = id,
    )
    // The recovery request is sent for the email currently in the form.
    return Reduction(next, listOf(RootEffect.Recovery(id, epoch, state.email)))
}

private fun MachineState.acceptRecovery(event: RecoveryCompleted): Reduction {
    // Stale recovery results are dropped by id and epoch.
    if (event.id != recoveryId || event.epoch != epoch) return Reduction(this)
    val signedOut = ui as? RootUiState.SignedOut ?: return Reduction(this)
    val state = signedOut.state
    // Success moves to the RecoverySent page. Failure stays on the page with sign-in style field
    // errors and problem.
    val nextState = when (val outcome = event.outcome) {
        is Outcome.Success -> state.copy(
            page = AuthPage.RecoverySent,
            submitting = false,
            problem = null,
        )
        is Outcome.Failure -> {
            val mapped = outcome.error.toSignInProblem()
            state.copy(
                submitting = false,
                fieldErrors = mapped.fieldErrors,
                problem = mapped.problem,
                requestId = mapped.requestId,
            )
        }
    }
    return Reduction(
        copy(
            ui = RootUiState.SignedOut(nextState),
            recoveryId = null,
        ),
    )
}

/**
 * Google and account errors map one-to-one with no request id. Validation maps reported field
 * names to fixed messages.
 */
private fun AppError.toSignInProblem(): SignInErrorMapping = when (this) {
    AppError.AccountInactive -> SignInErrorMapping(SignInProblem.AccountInactive, null)
    AppError.GoogleUserNotFound -> SignInErrorMapping(SignInProblem.GoogleUserNotFound, null)
    AppError.UnsupportedGoogleAccount -> SignInErrorMapping(SignInProblem.UnsupportedGoogleAccount, null)
    AppError.GoogleLinkConflict -> SignInErrorMapping(SignInProblem.GoogleLinkConflict, null)
    AppError.GoogleSignInDisabled -> SignInErrorMapping(SignInProblem.GoogleSignInDisabled, null)
    AppError.GoogleUnavailable -> SignInErrorMapping(SignInProblem.GoogleUnavailable, null)
    AppError.InvalidCredentials -> SignInErrorMapping(SignInProblem.InvalidCredentials, null)
    is AppError.Validation -> SignInErrorMapping(
        SignInProblem.Validation,
        requestId.takeIf { it.isNotBlank() },
        buildMap {
            // Only the field names "email" and "password" produce messages; other reported fields
            // add no entry.
            if ("email" in fields) put(SignInField.Email, listOf("Enter a valid email address."))
            if ("password" in fields) put(SignInField.Password, listOf("Password must be 8 to 128 characters."))
        },
    )
    is AppError.Network -> SignInErrorMapping(SignInProblem.Network, null)
    is AppError.RateLimited -> SignInErrorMapping(SignInProblem.RateLimited, requestId)
    is AppError.Unexpected -> SignInErrorMapping(SignInProblem.Unexpected, requestId)
    is AppError.Server -> SignInErrorMapping(SignInProblem.Unexpected, requestId)
    else -> SignInErrorMapping(SignInProblem.Unexpected, safeRequestId())
}

/**
 * Restore, terms and dashboard use the same split: network failures carry no request id, and
 * everything else is Unexpected with a filtered id.
 */
private fun AppError.toRestoreProblem(): Pair<RestoreProblem, String?> = when (this) {
    is AppError.Network -> RestoreProblem.Network to null
    else -> RestoreProblem.Unexpected to safeRequestId()
}

private fun AppError.toTermsProblem(): Pair<TermsProblem, String?> = when (this) {
    is AppError.Network -> TermsProblem.Network to null
    else -> TermsProblem.Unexpected to safeRequestId()
}

private fun AppError.toDashboardProblem(): Pair<DashboardProblem, String?> = when (this) {
    is AppError.Network -> DashboardProblem.Network to null
    else -> DashboardProblem.Unexpected to safeRequestId()
}

/**
 * Only the listed error kinds carry a request id, and a blank id becomes null.
 */
private fun AppError.safeRequestId(): String? = when (this) {
    is AppError.Conflict -> requestId
    is AppError.Validation -> requestId
    is AppError.RateLimited -> requestId
    is AppError.PermissionDenied -> requestId
    is AppError.NotFound -> requestId
    is AppError.Server -> requestId
    is AppError.Unexpected -> requestId
    else -> null
}?.takeIf { it.isNotBlank() }

/**
 * Content and Empty both become LoadedDashboard, differing only in the empty flag. This lets
 * refreshes and chart updates treat them alike.
 */
private fun DashboardUiState.asLoaded(): LoadedDashboard? = when (this) {
    is DashboardUiState.Content -> LoadedDashboard(
        dashboard,
        false,
        chartCurrency,
        chartPointIndex,
        scrollIndex,
        scrollOffset,
        refreshing,
        problem,
        requestId,
        chartRevealConsumed,
    )
    is DashboardUiState.Empty -> LoadedDashboard(
        dashboard,
        true,
        chartCurrency,
        chartPointIndex,
        scrollIndex,
        scrollOffset,
        refreshing,
        problem,
        requestId,
        chartRevealConsumed,
    )
    is DashboardUiState.InitialFailure -> null
    // Loading and InitialFailure have no loaded content, so handlers that need it return the state
    // unchanged.
    DashboardUiState.Loading -> null
}

private fun Dashboard.toUiState(current: LoadedDashboard?): DashboardUiState {
    val currencies = chartCurrencies()
    // The chosen currency is kept if the new dashboard still offers it, otherwise the first
    // offered one is used, and null if none are offered.
    val currentCurrency = current?.chartCurrency?.takeIf { it in currencies } ?: currencies.firstOrNull()
    val defaultPoint = currentCurrency
        ?.let { EarningsPulseChartModel.from(payoutTrend, it).selectedIndex }
    // The reveal animation stays consumed only when the payout trend is unchanged, so new trend
    // data plays the reveal again.
    val revealConsumed = current?.dashboard?.payoutTrend == payoutTrend && current.chartRevealConsumed
    // The selected chart point survives only for an identical payout trend. For example, with a
    // changed trend a previously chosen point 3 falls back to the model's default for the
    // currency.
    val retainedPoint = current?.takeIf {
        it.dashboard.payoutTrend == payoutTrend
    }?.chartPointIndex
    // Scroll position carries over from the current state. The refresh flag, problem and request
    // id are reset, so a successful load also ends any refresh.
    return LoadedDashboard(
        this,
        isEmpty,
        currentCurrency,
        retainedPoint ?: defaultPoint,
        current?.scrollIndex ?: 0,
        current?.scrollOffset ?: 0,
        false,
        null,
        null,
        revealConsumed,
    ).toUiState()
}
