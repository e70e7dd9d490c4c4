/*
 * Builds the app's object graph. One platform HTTP client feeds a transport and a MobileApiService
 * that only trusts the API host. An AuthCoordinator wraps that service's refresh call, and every
 * authenticated repository and operation is built on this shared service and coordinator. Saved
 * companion state that has a creator id becomes a navigation snapshot for the root component. The
 * release-intake owner lambda reads the root component, which is assigned right after that
 * repository is built.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.auth.SecureSessionStore
import com.garrimex.mobile.core.auth.SessionRepository
import com.garrimex.mobile.core.network.KtorMobileHttpTransport
import com.garrimex.mobile.core.network.MobileApiService
import com.garrimex.mobile.core.network.MobileHttpTransport
import com.garrimex.mobile.core.network.platformHttpClient
import com.garrimex.mobile.core.platform.PlatformMetadata
import com.garrimex.mobile.feature.account.AuthenticatedAccountCenterOperations
import com.garrimex.mobile.feature.auth.AuthPreferences
import com.garrimex.mobile.feature.auth.AuthRepository
import com.garrimex.mobile.feature.auth.GoogleSignInProvider
import com.garrimex.mobile.feature.auth.MemoryAuthPreferences
import com.garrimex.mobile.feature.companion.AuthenticatedCompanionApi
import com.garrimex.mobile.feature.companion.CompanionRoute
import com.garrimex.mobile.feature.companion.CompanionSavedState
import com.garrimex.mobile.feature.companion.CompanionRepository
import com.garrimex.mobile.feature.companion.CompanionScreenModel
import com.garrimex.mobile.feature.dashboard.DashboardRepository
import com.garrimex.mobile.feature.distribution.AuthenticatedDistributionRepository
import com.garrimex.mobile.feature.finance.AuthenticatedFinanceApi
import com.garrimex.mobile.feature.finance.FinanceRepository
import com.garrimex.mobile.feature.growth.AuthenticatedGrowthSupportOperations
import com.garrimex.mobile.feature.growth.GrowthSupportRepository
import com.garrimex.mobile.feature.push.AuthenticatedPushOperations
import com.garrimex.mobile.feature.push.PushOperations
import com.garrimex.mobile.feature.releaseintake.IntakeOwner
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeDraftStore
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeRepository
import com.garrimex.mobile.feature.studio.AuthenticatedStudioOperations
import com.garrimex.mobile.feature.terms.TermsRepository
import io.ktor.http.Url
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The default scope uses a SupervisorJob, so one failing child coroutine does not cancel its
 * siblings. The default transportDecorator returns the transport unchanged; a caller can pass a
 * wrapper instead.
 */
internal fun createAppGraph(
    apiBaseUrl: String,
    secureStore: SecureSessionStore,
    intakeStore: ReleaseIntakeDraftStore,
    metadata: PlatformMetadata,
    restoredCompanionState: CompanionSavedState? = null,
    scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default),
    googleSignInProvider: GoogleSignInProvider? = null,
    authPreferences: AuthPreferences = MemoryAuthPreferences(),
    transportDecorator: (MobileHttpTransport) -> MobileHttpTransport = { it },
): AppGraph {
    val ktorClient = platformHttpClient()
    // The decorator is applied before MobileApiService is built, so every request made through the
    // service passes through the wrapped transport.
    val transport = transportDecorator(KtorMobileHttpTransport(apiBaseUrl, metadata, ktorClient))
    // Only the API host itself is trusted for authenticated requests.
    val apiService = MobileApiService(transport, allowedHosts = setOf(Url(apiBaseUrl).host))
    val sessionRepository = SessionRepository(secureStore)
    // The coordinator gets apiService::refresh as a function reference, so token refreshes go
    // through the same host-restricted service.
    val coordinator = AuthCoordinator(sessionRepository, apiService::refresh)
    val authRepository = AuthRepository(apiService, sessionRepository, coordinator, googleSignInProvider)
    // Auth, terms and dashboard repositories are bundled and handed to RootComponent as its
    // repositories.
    val reviewedRootRepositories =
        ReviewedRootRepositories(
            auth = authRepository,
            terms = TermsRepository(apiService, coordinator),
            dashboard = DashboardRepository(apiService, coordinator),
        )
    val companionApi = AuthenticatedCompanionApi(apiService, coordinator)
    val companionRepository = CompanionRepository(companionApi)
    // The screen model gets the raw restored state, separately from the navigation snapshot
    // derived below.
    val companionScreenModel = CompanionScreenModel(scope, companionRepository, restoredCompanionState)
    val distributionRepository = AuthenticatedDistributionRepository(apiService, coordinator)
    val growthSupportRepository =
        GrowthSupportRepository(AuthenticatedGrowthSupportOperations(apiService, coordinator))
    val financeRepository = FinanceRepository(AuthenticatedFinanceApi(apiService, coordinator))
    // The result is null when there is no saved state or its creatorId is null. For example, a
    // saved Catalog route with a creator id gives a snapshot whose history is Home followed by
    // Catalog.
    val restoredSnapshot =
        restoredCompanionState?.let { state ->
            state.creatorId?.let { creatorId ->
                CreatorNavigationSnapshot(
                    creatorId = creatorId,
                    history = state.route.toRestoredNavigationHistory(),
                )
            }
        }

    // The intake owner is resolved lazily from the root component created below.
    lateinit var root: RootComponent
    val releaseIntakeRepository = ReleaseIntakeRepository.authenticated(apiService, coordinator) {
        // The first element of the identity pair is used as the viewer. When root reports no
        // authenticated identity, the lambda returns null, so no IntakeOwner is built.
        val viewer = root.authenticatedUiIdentity()?.first ?: return@authenticated null
        IntakeOwner.from(apiBaseUrl, viewer)
    }
    // The owner lambda above reads root only when it is invoked. Invoking it before this
    // assignment would throw UninitializedPropertyAccessException. The localeWriter also goes
    // through coordinator.authorized, which supplies the token for each call.
    root = RootComponent(
        scope = scope,
        repositories = reviewedRootRepositories,
        companion = companionScreenModel,
        restoredNavigation = restoredSnapshot,
        onCreatorChanged = financeRepository::bindCreator,
        authPreferences = authPreferences,
        studioOperations = AuthenticatedStudioOperations(apiService, coordinator),
        localeWriter = { userId, code ->
            coordinator.authorized { token -> apiService.updateAccountLocale(userId, code, token) }
        },
        accountOperations = AuthenticatedAccountCenterOperations(apiService, coordinator, googleSignInProvider),
        appVersion = metadata.appVersion,
        intakeFactory = { navigateToLogin, onAuthenticationFailure ->
            IntakeHostComponent(
                apiOrigin = apiBaseUrl,
                repository = releaseIntakeRepository,
                store = intakeStore,
                scope = scope,
                navigate = navigateToLogin,
                onAuthorizationFailure = onAuthenticationFailure,
            )
        },
    )
    // The installation id from platform metadata is passed along with the shared service and
    // coordinator.
    val pushOperations: PushOperations =
        AuthenticatedPushOperations(apiService, coordinator, metadata.installationId)

    // The same distributionRepository instance serves both as the distribution repository and as
    // the final review submission gateway. The Ktor client and scope are returned alongside the
    // components.
    return AppGraph(
        rootComponent = root,
        companionScreenModel = companionScreenModel,
        distributionRepository = distributionRepository,
        finalReviewSubmissionGateway = distributionRepository,
        growthSupportRepository = growthSupportRepository,
        financeRepository = financeRepository,
        pushOperations = pushOperations,
        scope = scope,
        client = ktorClient,
    )
}

/**
 * The when has no else branch, so each CompanionRoute case needs a matching AppDestination here.
 * Ids and the edit screen are carried over unchanged.
 */
private fun CompanionRoute.toRestoredNavigationHistory(): AppNavigationHistory {
    val destination =
        when (this) {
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
    // Restored history always starts at Home with the destination seeded on top. For example,
    // Track(releaseId, trackId) gives Home followed by that Track.
    return AppNavigationHistory.home().seedDeepLink(destination)
}
