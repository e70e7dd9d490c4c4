/*
 * Turns UI calls into RootEvents on an unbounded queue that one coroutine drains in order, so
 * every change to the navigation machine happens inside process. process passes each event to
 * reduce and publishes the resulting UI state. It then re-binds the optional child components
 * (intake host, studio, account center, promotion, companion, account locale) to the current
 * creator id and epoch, withholding the id while a logout is pending. Effects returned by reduce
 * run as coroutines tagged with their epoch, and those from older epochs are cancelled when the
 * epoch advances.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.model.CreatorLocale
import com.garrimex.mobile.core.network.AppError
import com.garrimex.mobile.feature.account.AccountCenterComponent
import com.garrimex.mobile.feature.account.AccountCenterOperations
import com.garrimex.mobile.feature.account.SecurityPage
import com.garrimex.mobile.feature.auth.AccountLocaleController
import com.garrimex.mobile.feature.auth.AuthPage
import com.garrimex.mobile.feature.auth.AuthPreferences
import com.garrimex.mobile.feature.auth.MemoryAuthPreferences
import com.garrimex.mobile.feature.companion.CompanionEvent
import com.garrimex.mobile.feature.companion.CompanionNavigation
import com.garrimex.mobile.feature.companion.CompanionRoute
import com.garrimex.mobile.feature.companion.LibraryCategory
import com.garrimex.mobile.feature.companion.LibraryEvent
import com.garrimex.mobile.feature.companion.CompanionScreenModel
import com.garrimex.mobile.feature.companion.ProfileAvatar
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute
import com.garrimex.mobile.feature.growth.GrowthSupportOperations
import com.garrimex.mobile.feature.growth.PromotionComponent
import com.garrimex.mobile.feature.studio.StudioComponent
import com.garrimex.mobile.feature.studio.StudioOperations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Optional collaborators default to null, in which case the matching child property is null and
 * each call made on it through ?. is skipped.
 */
internal class RootComponent(
    private val scope: CoroutineScope,
    internal val repositories: RootRepositories,
    val companion: CompanionScreenModel? = null,
    restoredNavigation: CreatorNavigationSnapshot? = null,
    private val onCreatorChanged: (String?) -> Unit = {},
    private val authPreferences: AuthPreferences = MemoryAuthPreferences(),
    studioOperations: StudioOperations? = null,
    localeWriter: suspend (String, String) -> Unit = { _, _ -> },
    accountOperations: AccountCenterOperations? = null,
    val appVersion: String = "",
    intakeFactory: ((
        onNavigation: (AppDestination) -> Unit,
        onError: (String, Long, AppError) -> Unit,
    ) -> IntakeHostComponent)? = null,
) {
    // Built from intakeFactory; committed intake navigation comes back as an
    // IntakeNavigationCommitted event, and its authorization errors take the same path as the
    // account center's.
    val intake: IntakeHostComponent? = intakeFactory?.invoke(
        { destination -> onEvent(IntakeNavigationCommitted(destination)) },
        ::retainedAuthorizationFailed,
    )

    // Owns the account locale; its state stream becomes LocaleAuthorityChanged events in init, and
    // process binds it to the current creator.
    val accountLocale = AccountLocaleController(scope, authPreferences, localeWriter)
    // Exists only when studioOperations is given; its authorization failures go through
    // RootComponentStudioFailureHandler wrapping this component.
    val studio = studioOperations?.let { operations ->
        StudioComponent(
            scope = scope,
            operations = operations,
            onAuthorizationFailure = RootComponentStudioFailureHandler(this)::invoke,
        )
    }
    val accountCenter = accountOperations?.let { operations ->
        AccountCenterComponent(
            scope = scope,
            operations = operations,
            onAuthorizationFailure = ::retainedAuthorizationFailed,
        )
    }
    // Unlimited capacity, so trySend in onEvent never fails for lack of room and callers never
    // suspend.
    internal val eventQueue = Channel<RootEvent>(Channel.UNLIMITED)
    private val mutableState = MutableStateFlow<RootUiState>(RootUiState.Restoring)
    // Reducer state; replaced only in process, by the state that reduce returns.
    private var machine = MachineState(
        authLocale = authPreferences.locale,
        pendingRestoredNavigation = restoredNavigation,
    )
    private val mutableCanNavigateBack = MutableStateFlow(false)
    // Launched effect jobs with the epoch they belong to; finished ones are pruned at the start of
    // each process call and stale-epoch ones are cancelled at its end.
    private val effectJobs = mutableListOf<TrackedJob>()
    // Last creator id passed to onCreatorChanged, so repeated identical ids are reported once.
    private var notifiedCreatorId: String? = null
    // Created on the first promotionComponent call and reused afterwards, so later calls return it
    // even when passed different operations.
    private var retainedPromotion: PromotionComponent? = null
    val state: StateFlow<RootUiState> = mutableState.asStateFlow()
    val canNavigateBack: StateFlow<Boolean> = mutableCanNavigateBack.asStateFlow()
    // Creator id paired with epoch, with the id null outside Home or while logoutId is set; for
    // example, creator "c1" at epoch 3 gives ("c1", 3), and a pending logout then gives (null, 3).
    private val mutablePushOwner = MutableStateFlow<Pair<String?, Long>>(null to 0L)
    val pushOwner: StateFlow<Pair<String?, Long>> = mutablePushOwner.asStateFlow()
    /** Awaited by the logout effect before the session is retired: the push clean-up still needs the session. */
    internal var beforeLogout: suspend () -> Unit = {}

    // Snapshot of session owner, profile and epoch taken when a picker starts; data-class equality
    // lets completeProfilePicker reject results whose session, epoch or profile has since changed.
    data class ProfilePickerIdentity(
        val sessionOwner: String,
        val profileId: String,
        val epoch: Long,
    )

    // The queue loop is one coroutine, so events are processed strictly one at a time in arrival
    // order, including those posted by the locale and companion collectors.
    init {
        scope.launch { accountLocale.state.collect { locale -> onEvent(RootEvent.LocaleAuthorityChanged(locale.locale)) } }
        scope.launch { for (event in eventQueue) process(event) }
        if (companion != null) {
            scope.launch {
                companion.navigation.collect { navigation -> onEvent(CompanionNavigationRequested(navigation)) }
            }
        }
    }

    // Passes the locale currently held by accountLocale, so the intake opens in the account's
    // language.
    fun openNewRelease(resume: Boolean = false) {
        intake?.open(resume, accountLocale.state.value.locale)
    }

    fun promotionComponent(operations: GrowthSupportOperations): PromotionComponent =
        retainedPromotion ?: PromotionComponent(
            scope = scope,
            fetchLibrary = RootComponentPromotionLibraryFetch(operations)::invoke,
            fetchDetail = RootComponentPromotionDetailFetch(operations)::invoke,
            fetchReport = RootComponentPromotionReportFetch(operations)::invoke,
            onAuthorizationFailure = RootComponentPromotionFailureHandler(this)::invoke,
            saveStyle = RootComponentPromotionStyleSave(operations)::invoke,
        ).also { component ->
            retainedPromotion = component
            // Binds the new component right away from the published state, because process only
            // re-binds retainedPromotion on later events; the owner is withheld while a logout is
            // pending.
            val home = state.value as? RootUiState.Home
            component.bindOwner(
                owner = if (machine.logoutId == null) home?.creator?.id else null,
                generation = machine.epoch,
            )
        }

    // Routes a child's authorization failure through the queue with the owner and epoch it was
    // issued under, so reduce can compare them with the current session.
    internal fun retainedAuthorizationFailed(owner: String, epoch: Long, error: AppError) =
        onEvent(RetainedAuthorizationFailed(owner, epoch, error))

    fun onEvent(event: RootEvent) {
        eventQueue.trySend(event)
    }

    fun start() = onEvent(RootEvent.Start)

    fun retryRestore() = onEvent(RootEvent.RetryRestore)

    fun onEmailChanged(value: String) = onEvent(RootEvent.EmailChanged(value))

    fun onPasswordChanged(value: String) = onEvent(RootEvent.PasswordChanged(value))

    fun signIn() = onEvent(RootEvent.SignInSubmitted)

    fun retryTerms() = onEvent(RootEvent.RetryTerms)

    fun onTermsAgreementChanged(agreed: Boolean) = onEvent(RootEvent.TermsAgreementChanged(agreed))

    fun acceptTerms() = onEvent(RootEvent.TermsAcceptSubmitted)

    fun retryDashboard() = onEvent(RootEvent.DashboardRetry)

    fun refreshDashboard() = onEvent(RootEvent.DashboardRefresh)

    // Goes through onCompanionEvent rather than the root queue, so an active intake turns it into
    // an exit request.
    fun openDistribution(draftId: String, screenId: String = "RS3", selectedTrackId: String? = null) =
        onCompanionEvent(CompanionEvent.LegacyDraftRedirected)

    fun updateDistributionTrackSelection(trackId: String) =
        onEvent(RootEvent.UpdateDistributionTrackSelection(trackId))

    fun closeDistribution() = onEvent(RootEvent.CloseDistribution)

    fun openFinance(screenId: String = FinanceScreen.Earnings.id) =
        onEvent(RootEvent.OpenFinance(screenId))

    fun openFinanceReport(publicId: String) = onEvent(RootEvent.OpenFinanceReport(publicId))

    fun closeFinance() = onEvent(RootEvent.CloseFinance)

    fun openGrowth(route: GrowthRoute) = onEvent(RootEvent.OpenGrowth(route))

    fun closeGrowth() = onEvent(RootEvent.CloseGrowth)

    fun openTopLevel(destination: StudioTopLevelDestination) =
        onEvent(RootEvent.OpenTopLevel(destination))

    // Returns true when the back press was consumed. The checks run in order against the last
    // published states, so the first matching handler wins and later ones are not consulted.
    fun navigateBack(): Boolean {
        if ((state.value as? RootUiState.Home)?.destination == AppDestination.NewRelease) {
            // On the NewRelease destination with an intake host, the intake handles back entirely.
            intake?.let { hosted -> hosted.back(); return true }
        }
        // The account center's legal pages get the next chance, but only while on Home.
        if (state.value is RootUiState.Home && accountCenter?.legalBack() == true) return true
        val companionState = companion?.state?.value
        if (companionState?.route == CompanionRoute.Security) {
            val securityPage = accountCenter?.state?.value?.securityPage
            // On a security sub-page, back steps toward the hub; while the form is submitting, the
            // press is swallowed without moving.
            if (securityPage != null && securityPage != SecurityPage.Hub) {
                if (companionState?.securityForm?.submitting == true) return true
                if (accountCenter?.securityBack() == true) {
                    // Clears the companion's security form once the account center has stepped
                    // back.
                    companion?.onEvent(CompanionEvent.SecurityFormCleared)
                    return true
                }
            }
        }
        // While a profile save is in progress, this returns false and leaves back unconsumed.
        if (companionState?.route is CompanionRoute.ProfileEdit && companionState.profileSaving) return false
        if (companionState?.route is CompanionRoute.ProfileEdit &&
            companionState.profile?.dirty == true
        ) {
            // With unsaved profile edits, the first back asks for discard confirmation and a
            // second back while it shows cancels it; neither one navigates.
            companion?.onEvent(
                if (companionState.profile?.discardConfirmation == true) {
                    CompanionEvent.ProfileDiscardCancelled
                } else {
                    CompanionEvent.ProfileDiscardRequested
                },
            )
            return true
        }
        // Reflects the last processed event, so a back queued right after another navigation may
        // be judged on stale history.
        if (!mutableCanNavigateBack.value) return false
        onEvent(RootEvent.NavigateBack)
        return true
    }

    fun restoreNavigation(snapshot: CreatorNavigationSnapshot) = onEvent(RootEvent.RestoreNavigation(snapshot))

    fun openGrowthDeepLink(route: GrowthRoute) =
        onEvent(RootEvent.SeedDeepLink(AppDestination.Growth(route)))

    // Reads machine directly, so the result includes every processed event but none still queued.
    fun navigationSnapshot(): AppNavigationHistory = machine.navigation

    // Null unless the machine is on Home; pairs the creator id with the history so it can be tied
    // to that creator.
    fun creatorNavigationSnapshot(): CreatorNavigationSnapshot? {
        val home = machine.ui as? RootUiState.Home ?: return null
        return CreatorNavigationSnapshot(home.creator.id, machine.navigation)
    }

    fun logout() = onEvent(RootEvent.Logout)

    // Combines the published Home state with machine.logoutId and returns null during a pending
    // logout, so work started then is not attributed to the departing creator.
    fun authenticatedUiIdentity(): Pair<String, Long>? {
        val home = state.value as? RootUiState.Home ?: return null
        if (machine.logoutId != null) return null
        return home.creator.id to machine.epoch
    }

    // Returns an identity only when the companion is editing the profile with that id.
    fun profilePickerIdentity(profileId: String): ProfilePickerIdentity? {
        val home = machine.ui as? RootUiState.Home ?: return null
        if (companion?.state?.value?.profile?.original?.id != profileId) return null
        return ProfilePickerIdentity(home.creator.id, profileId, machine.epoch)
    }

    fun completeProfilePicker(identity: ProfilePickerIdentity, result: Result<ProfileAvatar?>) {
        // Drops the result if the session, epoch or edited profile no longer match the identity
        // taken at start.
        if (profilePickerIdentity(identity.profileId) != identity) return
        // A successful pick with a null avatar sends nothing; a failure reports
        // ProfileAvatarSelectionFailed for that profile.
        result.onSuccess { avatar ->
            avatar?.let { onCompanionEvent(CompanionEvent.ProfileAvatarSelected(it, identity.profileId)) }
        }
            .onFailure { onCompanionEvent(CompanionEvent.ProfileAvatarSelectionFailed(identity.profileId)) }
    }

    fun changeGoogleSettings(enabled: Boolean, disconnect: Boolean) {
        // Owner and epoch are captured before the call, so the SecuritySessionRetired event sent
        // on completion names the session that made the request.
        val owner = (machine.ui as? RootUiState.Home)?.creator?.id ?: return
        val epoch = machine.epoch
        accountCenter?.changeGoogle(enabled, disconnect) {
            onEvent(SecuritySessionRetired(owner, epoch))
        }
    }

    fun onCompanionEvent(event: CompanionEvent) {
        // Refreshing the My library category also refreshes the intake's submissions.
        if (event == CompanionEvent.Library(LibraryEvent.Refresh) &&
            companion?.state?.value?.library?.category == LibraryCategory.My
        ) {
            intake?.refreshSubmissions()
        }
        // While the intake is active, any event that maps to an app destination becomes an exit
        // request and is not forwarded to the companion.
        if (intake?.active == true) {
            event.appDestinationOrNull()?.let { destination ->
                intake?.requestExit(destination)
                return
            }
        }
        // The companion records the confirmed discard first, then a root NavigateBack leaves the
        // editor.
        if (event == CompanionEvent.ProfileDiscardConfirmed) {
            companion?.onEvent(event)
            onEvent(RootEvent.NavigateBack)
            return
        }
        if (event is CompanionEvent.ProfileLocaleChanged) accountLocale.select(event.value)
        // Saving on the locale editor retries the account locale write instead of reaching the
        // companion.
        if (event == CompanionEvent.ProfileSaveSubmitted &&
            companion?.state?.value?.route == CompanionRoute.ProfileEdit(ProfileEditScreen.Locale)
        ) {
            accountLocale.retry(); return
        }
        // Process collapses TeamAccess back to Profile when navigation sits on Profile.
        val forwarded = event
        companion?.onEvent(forwarded)
        // Events that name a destination also move root navigation, after the companion has seen
        // them.
        forwarded.appDestinationOrNull()?.let { destination -> onEvent(RootEvent.OpenCompanionDestination(destination)) }
        // A deep link arriving while already on Home re-sends AuthAndTermsReady, so the companion
        // acts on it.
        if (event is CompanionEvent.DeepLinkReceived && state.value is RootUiState.Home) {
            companion?.onEvent(CompanionEvent.AuthAndTermsReady)
        }
    }

    private fun notifyCreatorIdentity(creatorId: String?) {
        if (notifiedCreatorId == creatorId) return
        notifiedCreatorId = creatorId
        onCreatorChanged(creatorId)
    }

    private fun process(event: RootEvent) {
        // Interception happens before reduce, so intercepted commands leave machine, effects and
        // published state untouched.
        if (intake?.active == true) {
            // While the intake host is active, navigation commands become exit requests.
            (event as? RootEvent.OpenCompanionDestination)?.destination?.let { destination ->
                intake?.requestExit(destination)
                return
            }
            (event as? RootEvent.OpenTopLevel)?.let { state ->
                intake?.requestExit(
                    when (state.destination) {
                        // Top-level tabs map to destinations for the exit request; for example,
                        // More becomes AppDestination.Profile.
                        StudioTopLevelDestination.Overview -> AppDestination.Home
                        StudioTopLevelDestination.Releases -> AppDestination.Catalog
                        StudioTopLevelDestination.Studio -> AppDestination.Studio
                        StudioTopLevelDestination.Earnings -> AppDestination.Finance(FinanceScreen.Earnings)
                        StudioTopLevelDestination.More -> AppDestination.Profile
                    },
                )
                return
            }
            (event as? RootEvent.OpenGrowth)?.let { state ->
                intake?.requestExit(AppDestination.Growth(state.route))
                return
            }
            (event as? RootEvent.OpenFinance)?.let { state ->
                intake?.requestExit(AppDestination.finance(state.screenId))
                return
            }
            (event as? RootEvent.OpenFinanceReport)?.let { state ->
                intake?.requestExit(AppDestination.financeReport(state.publicId))
                return
            }
            (event as? RootEvent.SeedDeepLink)?.let { state ->
                intake?.requestExit(state.destination)
                return
            }
        }
        // The companion switches to the tab's root before the reducer runs.
        if (event is RootEvent.OpenTopLevel) {
            companion?.onEvent(event.destination.companionRootEvent())
        }
        effectJobs.removeAll { it.job.isCompleted }
        val previousEpoch = machine.epoch
        val previousUi = machine.ui
        // reduce returns the new machine state and the effects to launch; effects are started only
        // at the end of this call.
        val transition = reduce(machine, event)
        machine = transition.state
        // Leaving Security notifies the account center; any change of destination, including
        // leaving Home, also leaves its legal pages.
        if ((previousUi as? RootUiState.Home)?.destination == AppDestination.Security &&
            (machine.ui as? RootUiState.Home)?.destination != AppDestination.Security
        ) accountCenter?.leaveSecurity()
        if ((previousUi as? RootUiState.Home)?.destination !=
            (machine.ui as? RootUiState.Home)?.destination
        ) accountCenter?.leaveLegal()
        mutableState.value = machine.ui
        val creatorId = (machine.ui as? RootUiState.Home)?.creator?.id
        // Uses let rather than ?.let, so a pair is always published, with a null owner when signed
        // out or logging out.
        mutablePushOwner.value = creatorId
            ?.takeIf { machine.logoutId == null }
            .let { it to machine.epoch }
        val intakeIdentity = creatorId
            ?.takeIf { machine.logoutId == null }
            ?.let { it to machine.epoch }
        // A null identity unbinds the intake.
        intake?.bind(intakeIdentity)
        // Catalog entry and exit are signalled on every event, not only when the destination
        // changes.
        if ((machine.ui as? RootUiState.Home)?.destination == AppDestination.Catalog) {
            intake?.enterCatalog()
        } else {
            intake?.leaveCatalog()
        }
        (event as? RootEvent.LocaleAuthorityChanged)?.let { intake?.syncLanguage(it.locale) }
        (event as? IntakeNavigationCommitted)?.let { committed ->
            committed.destination.toCompanionRouteOrNull()?.let { route ->
                companion?.onEvent(route.openEvent())
            }
            // A committed catalog navigation selects and refreshes the My library category.
            if (committed.destination == AppDestination.Catalog) {
                companion?.onEvent(CompanionEvent.Library(LibraryEvent.TabSelected(LibraryCategory.My)))
                companion?.onEvent(CompanionEvent.Library(LibraryEvent.Refresh))
            }
            if (committed.destination is AppDestination.IntakeReceipt) {
                intake?.refreshReceipt(committed.destination.id)
            }
        }
        // Returning to NewRelease with a bound but inactive intake resumes its entry.
        if (machine.navigation.current == AppDestination.NewRelease && intake?.owner != null && intake?.active != true) {
            intake?.restoreEntry()
        }
        val currentReceipt = machine.navigation.current as? AppDestination.IntakeReceipt
        // Refreshes a receipt only when the UI changed and the intake holds a different receipt
        // id, avoiding a reload on unrelated events.
        if (currentReceipt != null && previousUi != machine.ui && intake?.receipt?.value?.id != currentReceipt.id) {
            intake?.refreshReceipt(currentReceipt.id)
        }
        // A password change that advanced the epoch keeps the same creator id. The children are
        // therefore unbound and the identity notified as null before being rebound; without that,
        // listeners keyed on the id would not see the renewed session.
        val renewedAfterSecurityReplacement =
            (event as? CompanionNavigationRequested)?.navigation is CompanionNavigation.PasswordChanged &&
                machine.epoch != previousEpoch
        if (renewedAfterSecurityReplacement) {
            studio?.bindOwner(null)
            accountCenter?.bindOwner(null)
            retainedPromotion?.bindOwner(null)
            notifyCreatorIdentity(null); companion?.onSessionChanged(null)
            notifyCreatorIdentity(creatorId); companion?.onSessionChanged(creatorId)
            machine.ui.creatorOrNull()?.let { companion?.seedProfile(it.toCompanionProfile()) }
            machine.navigation.current.toCompanionRouteOrNull()?.let { route -> companion?.onEvent(route.openEvent()) }
            companion?.onEvent(CompanionEvent.SecurityReplacementInstalled)
        }
        // Children are rebound on every event with the current owner and epoch, with the owner
        // withheld during a pending logout.
        studio?.bindOwner(creatorId.takeIf { machine.logoutId == null }, machine.epoch)
        accountCenter?.bindOwner(creatorId.takeIf { machine.logoutId == null }, machine.epoch)
        retainedPromotion?.bindOwner(
            owner = creatorId.takeIf { machine.logoutId == null },
            generation = machine.epoch,
        )
        // Back is possible from Home with poppable history, from any sign-in page other than
        // Welcome, and from TermsRequired.
        mutableCanNavigateBack.value = machine.ui is RootUiState.Home && machine.navigation.canPop ||
            ((machine.ui as? RootUiState.SignedOut)?.state?.page?.let { it != AuthPage.Welcome } ?: false) ||
            machine.ui is RootUiState.TermsRequired
        // Only the two locale codes "en" and "my" are passed to accountLocale.
        if (event is RootEvent.AuthLocaleSelected && event.locale in setOf("en", "my")) {
            accountLocale.select(event.locale)
        }
        // A creator locale of MYANMAR binds "my" and any other binds "en"; without a creator, both
        // owner and locale are null.
        machine.ui.creatorOrNull().let { creator ->
            accountLocale.bindOwner(
                owner = creator?.id,
                accountLocale = creator?.locale?.let { authLocale ->
                    if (authLocale == CreatorLocale.MYANMAR) "my" else "en"
                },
            )
        }
        if (machine.ui is RootUiState.Home && machine.navigation.current == AppDestination.Profile &&
            companion?.state?.value?.route == CompanionRoute.TeamAccess
        ) {
            companion?.onEvent(CompanionEvent.NavigationRestored(CompanionRoute.Profile))
        }
        // After a back or a restore on Home, the companion follows the restored destination's
        // route.
        if ((event == RootEvent.NavigateBack || event is RootEvent.RestoreNavigation) &&
            machine.ui is RootUiState.Home
        ) {
            machine.navigation.current.toCompanionRouteOrNull()?.let { route ->
                companion?.onEvent(CompanionEvent.NavigationRestored(route))
            }
        }
        // Closing the editor lands on the catalog (or another companion screen), which is opened with its data.
        if (event == RootEvent.CloseDistribution && machine.ui is RootUiState.Home) {
            machine.navigation.current.toCompanionRouteOrNull()?.let { route -> companion?.onEvent(route.openEvent()) }
        }
        // Identity is cleared only when the reducer actually emitted a Logout effect for this
        // event.
        if (event == RootEvent.Logout && transition.effects.any { it is RootEffect.Logout }) {
            notifyCreatorIdentity(null)
            companion?.onSessionChanged(null)
        }
        // Entering TermsRequired from another state resets the companion once.
        if (machine.ui is RootUiState.TermsRequired && previousUi !is RootUiState.TermsRequired) {
            companion?.resetForTerms()
        }
        val previousCreatorId = previousUi.creatorIdOrNull()
        val currentCreatorId = machine.ui.creatorIdOrNull()
        // A creator change notifies listeners, switches the companion session and seeds the
        // profile from the new creator; moving into SignedOut with no id change still clears the
        // companion session.
        if (previousCreatorId != currentCreatorId) {
            notifyCreatorIdentity(currentCreatorId)
            companion?.onSessionChanged(currentCreatorId)
            machine.ui.creatorOrNull()?.let { companion?.seedProfile(it.toCompanionProfile()) }
        } else if (machine.ui is RootUiState.SignedOut && previousUi !is RootUiState.SignedOut) {
            companion?.onSessionChanged(null)
        }
        // On first arriving at Home, or on switching creators there, the companion is told auth
        // and terms are ready and the two routes are reconciled.
        if (machine.ui is RootUiState.Home &&
            (previousUi !is RootUiState.Home || previousCreatorId != currentCreatorId)
        ) {
            companion?.onEvent(CompanionEvent.AuthAndTermsReady)
            val companionRoute = companion?.state?.value?.route
            val navigationRoute = machine.navigation.current.toCompanionRouteOrNull()
            if (machine.navigation.current == AppDestination.Home &&
                companionRoute != null &&
                companionRoute != CompanionRoute.Home
            ) {
                // If navigation is on Home but the companion already sits elsewhere, such as after
                // a deep link, that route is posted as SeedDeepLink; it is queued directly and
                // handled after the current event.
                eventQueue.trySend(RootEvent.SeedDeepLink(companionRoute.toAppDestination()))
            } else if (navigationRoute != null && companionRoute != navigationRoute) {
                // Otherwise, the companion is moved to the navigation's route when the two differ.
                companion?.onEvent(navigationRoute.openEvent())
            }
        }
        // When the epoch advances, effects from earlier epochs are cancelled and dropped; for
        // example, moving from 4 to 5 cancels jobs tagged 4. The new transition's effects launch
        // afterwards, so they are kept.
        if (machine.epoch != previousEpoch) {
            effectJobs.filter { it.epoch < machine.epoch }.forEach { it.job.cancel() }
            effectJobs.removeAll { it.epoch < machine.epoch }
        }
        transition.effects.forEach(::launchEffect)
    }

    private fun launchEffect(effect: RootEffect) {
        // Tracks each job with the effect's own epoch, which the cancellation in process compares
        // against machine.epoch.
        val job = scope.launch { runEffectJob(effect) }
        effectJobs += TrackedJob(effect.epoch, job)
    }
}
