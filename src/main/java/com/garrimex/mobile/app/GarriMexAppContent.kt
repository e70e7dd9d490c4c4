// Named apart from GarriMexApp.kt so that the Compose compiler's singleton class for the lambdas here does not take the
// name of `ComposableSingletons$GarriMexAppKt`, whose shared lambdas GarriMexApp uses.
package com.garrimex.mobile.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.garrimex.mobile.core.platform.MotionPreferences
import com.garrimex.mobile.core.platform.PlatformActions
import com.garrimex.mobile.core.ui.GarriMexLoadingSurface
import com.garrimex.mobile.core.ui.GarriMexProblemNotice
import com.garrimex.mobile.core.ui.GarriMexRetryButton
import com.garrimex.mobile.core.ui.GarriMexSpacing
import com.garrimex.mobile.core.ui.GarriMexTheme
import com.garrimex.mobile.core.ui.LocalMeloStrings
import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.feature.account.AccountCenterComponent
import com.garrimex.mobile.feature.account.LegalKind
import com.garrimex.mobile.feature.account.NativeLegalScreen
import com.garrimex.mobile.feature.auth.SignInScreen
import com.garrimex.mobile.feature.companion.CompanionEvent
import com.garrimex.mobile.feature.companion.CompanionHost
import com.garrimex.mobile.feature.dashboard.DashboardScreen
import com.garrimex.mobile.feature.dashboard.RankingKind
import com.garrimex.mobile.feature.dashboard.RankingQuery
import com.garrimex.mobile.feature.dashboard.RankingsScreen
import com.garrimex.mobile.feature.distribution.CoverCropOperations
import com.garrimex.mobile.feature.distribution.DistributionComponent
import com.garrimex.mobile.feature.distribution.DistributionFileOperations
import com.garrimex.mobile.feature.distribution.DistributionRepository
import com.garrimex.mobile.feature.finance.BankAccountDetailScreen
import com.garrimex.mobile.feature.finance.FinanceAction
import com.garrimex.mobile.feature.finance.FinanceReportType
import com.garrimex.mobile.feature.finance.ReportDownloadCoordinator
import com.garrimex.mobile.feature.finance.ReportDownloadStatus
import com.garrimex.mobile.feature.finance.StatementDownloadCoordinator
import com.garrimex.mobile.feature.finance.StatementDownloadStatus
import com.garrimex.mobile.feature.finance.FinanceReducer
import com.garrimex.mobile.feature.finance.FinanceRepository
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.finance.FinanceScreenContent
import com.garrimex.mobile.feature.finance.FinanceUiState
import com.garrimex.mobile.feature.finance.loadFinanceScreenState
import com.garrimex.mobile.feature.growth.GrowthHost
import com.garrimex.mobile.feature.growth.GrowthRoute
import com.garrimex.mobile.feature.growth.GrowthSupportOperations
import com.garrimex.mobile.feature.growth.PromotionStyleEditor
import com.garrimex.mobile.feature.studio.StudioHost
import com.garrimex.mobile.feature.terms.TermsScreen
import java.util.UUID
import kotlinx.coroutines.launch

/**
 * The whole app: the signed-out, terms, restore and home states of [rootComponent], and every
 * [AppDestination] of the home state inside the studio shell. [content] is drawn above the app.
 */
@Composable
internal fun GarriMexApp(
    rootComponent: RootComponent,
    motionPreferences: MotionPreferences,
    distributionComponentFactory: (String) -> DistributionComponent,
    growthOperations: GrowthSupportOperations,
    financeRepository: FinanceRepository,
    distributionRepository: DistributionRepository,
    coverCropOperations: CoverCropOperations,
    distributionFileOperations: DistributionFileOperations,
    platformActions: PlatformActions,
    trustedCompanionHosts: Set<String>,
    modifier: Modifier = Modifier,
    welcomeMedia: @Composable (Modifier, Boolean) -> Unit = `ComposableSingletons$GarriMexAppKt`.`lambda$_1132304168`,
    content: @Composable () -> Unit = {},
) {
    val state by rootComponent.state.collectAsState()
    val reduceMotion by motionPreferences.reduceMotion.collectAsState()
    val localeState by rootComponent.accountLocale.state.collectAsState()
    // Signed out, the sign-in form's own language choice applies; otherwise the account's.
    val locale = (state as? RootUiState.SignedOut)?.state?.locale ?: localeState.locale
    val accountCenter = rootComponent.accountCenter
    GarriMexTheme {
        CompositionLocalProvider(LocalMeloStrings provides MeloStrings(locale)) {
            Box(
                modifier = modifier
                    .fillMaxSize()
                    .background(MaterialTheme.colorScheme.background),
            ) {
                val legal = accountCenter?.state?.collectAsState()?.value
                if (accountCenter != null && legal != null && legal.legalHubOpen) {
                    NativeLegalScreen(
                        state = legal,
                        appVersion = rootComponent.appVersion,
                        onBack = { if (!accountCenter.legalBack()) accountCenter.leaveLegal() },
                        onOpen = accountCenter::openLegal,
                        onRetry = { legal.legalKind?.let(accountCenter::openLegal) },
                    )
                } else {
                    when (val current = state) {
                        RootUiState.Restoring -> GarriMexLoadingSurface(
                            label = "Restoring your session",
                            modifier = Modifier.fillMaxSize(),
                        )
                        is RootUiState.RestoreFailed -> RestoreFailedContent(current, rootComponent::retryRestore)
                        is RootUiState.SignedOut -> SignInScreen(
                            state = current.state,
                            reduceMotion = reduceMotion,
                            onEmailChanged = rootComponent::onEmailChanged,
                            onPasswordChanged = rootComponent::onPasswordChanged,
                            onPasswordVisibilityToggled = { rootComponent.onEvent(RootEvent.PasswordVisibilityToggled) },
                            onFocusChanged = { field -> rootComponent.onEvent(RootEvent.SignInFocusChanged(field)) },
                            onSubmit = rootComponent::signIn,
                            onSheetEntranceConsumed = { rootComponent.onEvent(RootEvent.SignInSheetEntranceConsumed) },
                            onPageChanged = { page -> rootComponent.onEvent(RootEvent.AuthPageOpened(page)) },
                            onLocaleChanged = { value -> rootComponent.onEvent(RootEvent.AuthLocaleSelected(value)) },
                            onRecoverySubmit = { rootComponent.onEvent(RootEvent.RecoverySubmitted) },
                            onBack = { rootComponent.navigateBack() },
                            onGoogleSignIn = { rootComponent.onEvent(RootEvent.GoogleSignInSubmitted) },
                            onLegal = accountCenter?.let { center -> { kind: LegalKind -> center.openLegalHub(); center.openLegal(kind) } },
                            welcomeMedia = welcomeMedia,
                        )
                        is RootUiState.TermsRequired -> TermsScreen(
                            state = current.state,
                            reduceMotion = reduceMotion,
                            onAgreementChanged = rootComponent::onTermsAgreementChanged,
                            onLegalExpansionChanged = { expanded ->
                                rootComponent.onEvent(RootEvent.TermsLegalExpansionChanged(expanded))
                            },
                            onScrollChanged = { index, offset ->
                                rootComponent.onEvent(RootEvent.TermsScrollChanged(index, offset))
                            },
                            onAccept = rootComponent::acceptTerms,
                            onRetry = rootComponent::retryTerms,
                            onCardStaggerConsumed = { rootComponent.onEvent(RootEvent.TermsCardStaggerConsumed) },
                        )
                        is RootUiState.Home -> HomeContent(
                            home = current,
                            rootComponent = rootComponent,
                            reduceMotion = reduceMotion,
                            locale = locale,
                            distributionComponentFactory = distributionComponentFactory,
                            growthOperations = growthOperations,
                            financeRepository = financeRepository,
                            distributionRepository = distributionRepository,
                            coverCropOperations = coverCropOperations,
                            distributionFileOperations = distributionFileOperations,
                            platformActions = platformActions,
                            trustedCompanionHosts = trustedCompanionHosts,
                            accountCenter = accountCenter,
                        )
                    }
                }
                content()
            }
        }
    }
}

@Composable
private fun RestoreFailedContent(state: RootUiState.RestoreFailed, onRetry: () -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize().padding(GarriMexSpacing.lg),
        verticalArrangement = Arrangement.spacedBy(GarriMexSpacing.md, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        GarriMexProblemNotice(
            message = if (state.problem == RestoreProblem.Network) {
                "Check your connection and try again."
            } else {
                "Your session could not be restored."
            },
            requestId = state.requestId,
        )
        GarriMexRetryButton(label = "Retry", onClick = onRetry)
    }
}

@Composable
private fun HomeContent(
    home: RootUiState.Home,
    rootComponent: RootComponent,
    reduceMotion: Boolean,
    locale: String,
    distributionComponentFactory: (String) -> DistributionComponent,
    growthOperations: GrowthSupportOperations,
    financeRepository: FinanceRepository,
    distributionRepository: DistributionRepository,
    coverCropOperations: CoverCropOperations,
    distributionFileOperations: DistributionFileOperations,
    platformActions: PlatformActions,
    trustedCompanionHosts: Set<String>,
    accountCenter: AccountCenterComponent?,
) {
    val destination = home.destination
    val strings = LocalMeloStrings.current
    val canNavigateBack by rootComponent.canNavigateBack.collectAsState()
    val growthRoute = (destination as? AppDestination.Growth)?.route
    val openNotifications = { rootComponent.onCompanionEvent(CompanionEvent.OpenNotifications) }
    val openProfile = { rootComponent.onCompanionEvent(CompanionEvent.OpenProfile) }
    StudioAppShell(
        selected = destination.topLevelDestination(),
        creatorName = home.creator.displayName,
        onDestinationSelected = OpenTopLevel(rootComponent),
        onNotifications = openNotifications,
        onProfile = openProfile,
        onPromotion = { rootComponent.openGrowth(GrowthRoute.PromotionServices) },
        onSupport = { rootComponent.openGrowth(GrowthRoute.SupportHub) },
        promotionSelected = growthRoute == GrowthRoute.PromotionServices ||
            growthRoute == GrowthRoute.PromotionLibrary ||
            growthRoute is GrowthRoute.PromotionDetail ||
            growthRoute is GrowthRoute.PromotionAnalytics,
        supportSelected = growthRoute == GrowthRoute.SupportHub || growthRoute is GrowthRoute.Support,
        topBarState = destination.studioDetailTitle(strings)?.let { title ->
            StudioTopBarState(
                title = title,
                canNavigateBack = canNavigateBack,
                onBack = { rootComponent.navigateBack() },
            )
        },
    ) { _ ->
        val presentation = NavigationPresentation(rootComponent.navigationSnapshot())
        Box(
            Modifier
                .fillMaxSize()
                .nativeNavigationMotion(presentation, rootComponent.authenticatedUiIdentity(), reduceMotion),
        ) {
        when (destination) {
            AppDestination.Home -> DashboardScreen(
                creator = home.creator,
                state = home.state,
                reduceMotion = reduceMotion,
                onRefresh = rootComponent::refreshDashboard,
                onRetry = rootComponent::retryDashboard,
                onLogout = rootComponent::logout,
                onScrollChanged = { index, offset -> rootComponent.onEvent(RootEvent.DashboardScrollChanged(index, offset)) },
                onChartCurrencySelected = { currency -> rootComponent.onEvent(RootEvent.ChartCurrencySelected(currency)) },
                onChartPointSelected = { index -> rootComponent.onEvent(RootEvent.ChartPointSelected(index)) },
                onChartRevealConsumed = { rootComponent.onEvent(RootEvent.DashboardChartRevealConsumed) },
                onDashboardActionSelected = { action ->
                    action.toAppDestination()?.let { target -> rootComponent.onEvent(RootEvent.SeedDeepLink(target)) }
                },
                onViewAllNextWork = { rootComponent.openTopLevel(StudioTopLevelDestination.Releases) },
                onWithdraw = { rootComponent.openFinance(FinanceScreen.Withdrawal.id) },
                onEarnings = { rootComponent.openTopLevel(StudioTopLevelDestination.Earnings) },
                onSearch = { rootComponent.onCompanionEvent(CompanionEvent.OpenSearch) },
                onProfile = openProfile,
                onNotifications = openNotifications,
                onPromotion = { rootComponent.openGrowth(GrowthRoute.PromotionServices) },
                rankings = home.rankings,
                onRankingSelected = { query -> rootComponent.onEvent(RootEvent.RankingSelected(query)) },
                onRankingRetry = { query -> rootComponent.onEvent(RootEvent.RankingSelected(query, refresh = true)) },
                onSeeAllRankings = { kind -> rootComponent.onEvent(RootEvent.OpenCompanionDestination(AppDestination.Rankings(kind))) },
                onReleaseSelected = { id -> rootComponent.onCompanionEvent(CompanionEvent.OpenRelease(id)) },
            )
            is AppDestination.Rankings -> RankingsScreen(
                kind = destination.kind,
                state = home.rankings,
                onQuerySelected = { query -> rootComponent.onEvent(RootEvent.RankingSelected(query)) },
                onRetry = { query -> rootComponent.onEvent(RootEvent.RankingSelected(query, refresh = true)) },
                onScrollChanged = { index, offset ->
                    rootComponent.onEvent(RootEvent.RankingScrollChanged(destination.kind, index, offset))
                },
                onReleaseSelected = { id -> rootComponent.onCompanionEvent(CompanionEvent.OpenRelease(id)) },
                onBack = { rootComponent.navigateBack() },
            )
            AppDestination.Studio -> rootComponent.studio?.let { studio -> StudioHost(studio, locale) }
            AppDestination.NewRelease -> rootComponent.intake?.let { intake ->
                ReleaseIntakeHost(host = intake, platformActions = platformActions, language = locale)
            }
            is AppDestination.IntakeReceipt -> rootComponent.intake?.let { intake ->
                IntakeReceiptHost(
                    host = intake,
                    platformActions = platformActions,
                    language = locale,
                    onBack = { rootComponent.navigateBack() },
                )
            }
            is AppDestination.Growth -> key(destination.resetKey) {
                Column(Modifier.fillMaxSize()) {
                    GrowthHost(
                        initialRoute = destination.route,
                        operations = growthOperations,
                        onBack = { rootComponent.navigateBack() },
                        onRouteChanged = OpenGrowth(rootComponent),
                        platformActions = platformActions,
                        showBackAction = canNavigateBack,
                        accountCenter = accountCenter,
                        locale = locale,
                        ownerIdentity = home.creator.id,
                        modifier = Modifier.weight(1f),
                    )
                    // A music link's owner edits its page style under the detail.
                    (destination.route as? GrowthRoute.PromotionDetail)?.let { route ->
                        PromotionStyleEditor(rootComponent.promotionComponent(growthOperations), route.id)
                    }
                }
            }
            is AppDestination.Finance -> if (destination.bankPublicId != null) {
                BankAccountDetailScreen(financeRepository, destination.bankPublicId) { rootComponent.navigateBack() }
            } else FinanceDestination(
                destination = destination,
                repository = financeRepository,
                rootComponent = rootComponent,
                workspaceName = home.creator.displayName,
                onNotifications = openNotifications,
                onProfile = openProfile,
                platformActions = platformActions,
            )
            is AppDestination.Distribution -> DistributionDestination(
                destination = destination,
                rootComponent = rootComponent,
                componentFactory = distributionComponentFactory,
                repository = distributionRepository,
                coverCropOperations = coverCropOperations,
                fileOperations = distributionFileOperations,
            )
            AppDestination.Catalog,
            is AppDestination.Release,
            is AppDestination.Track,
            AppDestination.Search,
            AppDestination.Notifications,
            AppDestination.Profile,
            is AppDestination.ProfileEdit,
            AppDestination.Preferences,
            AppDestination.Security,
            AppDestination.TeamAccess,
            AppDestination.Devices,
            -> CompanionDestination(home, rootComponent, platformActions, accountCenter)
        }
        }
    }
}

@Composable
private fun CompanionDestination(
    home: RootUiState.Home,
    rootComponent: RootComponent,
    platformActions: PlatformActions,
    accountCenter: AccountCenterComponent?,
) {
    val companion = rootComponent.companion ?: return
    val companionState by companion.state.collectAsState()
    val localeState by rootComponent.accountLocale.state.collectAsState()
    val intake = rootComponent.intake
    val intakeDraft = intake?.component?.state?.collectAsState()?.value
    val intakeSubmissions = intake?.submissions?.collectAsState()?.value
    CompanionHost(
        state = companionState,
        workspaceName = home.creator.displayName,
        onEvent = rootComponent::onCompanionEvent,
        platformActions = platformActions,
        appVersion = rootComponent.appVersion,
        onGrowthRoute = OpenGrowth(rootComponent),
        onFinanceRoute = { screen -> rootComponent.openFinance(screen.id) },
        onNotificationReport = OpenFinanceReport(rootComponent),
        onNotificationPayout = { payoutId ->
            rootComponent.onEvent(
                RootEvent.SeedDeepLink(AppDestination.Finance(FinanceScreen.Earnings, payoutPublicId = payoutId)),
            )
        },
        onNotificationIntake = { id -> intake?.openReceipt(id) },
        onNewRelease = intake?.let { { rootComponent.openNewRelease() } },
        onResumeIntake = { rootComponent.openNewRelease(resume = true) },
        onDiscardIntake = { rootComponent.openNewRelease() },
        intakeDraft = intakeDraft,
        intakeSubmissions = intakeSubmissions,
        onOpenIntakeReceipt = { id -> intake?.openReceipt(id) },
        onRetrySubmissions = { intake?.retrySubmissions() },
        onMoreSubmissions = { intake?.loadMoreSubmissions() },
        onLogout = rootComponent::logout,
        onBack = { rootComponent.navigateBack() },
        localeState = localeState,
        accountCenter = accountCenter,
        onGoogleChange = rootComponent::changeGoogleSettings,
        onLegal = { kind -> accountCenter?.let { it.openLegalHub(); it.openLegal(kind) } },
    )
}

/**
 * Finance screens keep their state here while the creator stays the same; each screen or page
 * change loads that screen's data, and actions from the screen go through the finance reducer.
 */
@Composable
private fun FinanceDestination(
    destination: AppDestination.Finance,
    repository: FinanceRepository,
    rootComponent: RootComponent,
    workspaceName: String,
    onNotifications: () -> Unit,
    onProfile: () -> Unit,
    platformActions: PlatformActions,
) {
    val financeState = remember(repository) { mutableStateOf(FinanceUiState()) }
    val statementStatus = remember { mutableStateOf<StatementDownloadStatus>(StatementDownloadStatus.Idle) }
    val reportStatus = remember { mutableStateOf<ReportDownloadStatus>(ReportDownloadStatus.Idle) }
    val statements = remember(repository) {
        StatementDownloadCoordinator(repository, platformActions, { UUID.randomUUID().toString() }, { statementStatus.value = it })
    }
    val reports = remember(repository) {
        ReportDownloadCoordinator(repository, platformActions, { UUID.randomUUID().toString() }, { reportStatus.value = it })
    }
    var lastStatement by remember { mutableStateOf<String?>(null) }
    var lastReport by remember { mutableStateOf<FinanceReportType?>(null) }
    val requestedPage = remember(destination.screen) { mutableStateOf(1) }
    val withdrawalSubmitting = remember { mutableStateOf(false) }
    var reloads by remember { mutableIntStateOf(0) }
    val scope = rememberCoroutineScope()
    fun exportReport(type: FinanceReportType) {
        lastReport = type
        scope.launch { reports.open(type) }
    }
    LaunchedEffect(destination, requestedPage.value, reloads, financeState.value.ledgerFilters.applied) {
        val epoch = repository.accountEpoch()
        val loaded = loadFinanceScreenState(
            screen = destination.screen,
            repository = repository,
            state = financeState.value,
            page = requestedPage.value,
            refresh = reloads > 0,
            reportPublicId = destination.reportPublicId,
            payoutPublicId = destination.payoutPublicId,
            fullPayoutHistory = destination.fullPayoutHistory,
        )
        if (repository.isCurrentAccount(epoch)) financeState.value = loaded
    }
    val reduce = { action: FinanceAction -> financeState.value = FinanceReducer.reduce(financeState.value, action) }
    FinanceScreenContent(
        screen = destination.screen,
        state = financeState.value,
        workspaceName = workspaceName,
        onNotifications = onNotifications,
        onProfile = onProfile,
        onScreenSelected = { screen -> rootComponent.openFinance(screen.id) },
        onReportSelected = OpenFinanceReport(rootComponent),
        onPayoutSelected = { payoutId ->
            rootComponent.onEvent(
                RootEvent.SeedDeepLink(AppDestination.Finance(FinanceScreen.Earnings, payoutPublicId = payoutId)),
            )
        },
        onAllPayouts = {
            rootComponent.onEvent(
                RootEvent.SeedDeepLink(AppDestination.Finance(FinanceScreen.Earnings, fullPayoutHistory = true)),
            )
        },
        platformRankings = `ComposableSingletons$GarriMexAppKt`.`lambda$1765634438`,
        trackRankings = `ComposableSingletons$GarriMexAppKt`.`lambda$1046902468`,
        onBack = { rootComponent.navigateBack() },
        onPlatformRates = { rootComponent.openGrowth(GrowthRoute.PlatformRates) },
        onPageChanged = { page -> requestedPage.value = page },
        onReportTabSelected = { tab -> reduce(FinanceAction.ReportTabSelected(tab)) },
        onHistoryAction = reduce,
        onRetry = { reloads++ },
        onLedgerFiltersEdited = { filters -> reduce(FinanceAction.LedgerFiltersEdited(filters)) },
        onLedgerFiltersApplied = { reduce(FinanceAction.LedgerFiltersApplied) },
        onLedgerFiltersReset = { reduce(FinanceAction.LedgerFiltersReset) },
        onAddBankAccount = {
            rootComponent.onEvent(
                RootEvent.SeedDeepLink(AppDestination.Finance(FinanceScreen.BankAccounts, bankAdd = true)),
            )
        },
        onBankSelected = { id ->
            rootComponent.onEvent(
                RootEvent.SeedDeepLink(AppDestination.Finance(FinanceScreen.BankAccounts, bankPublicId = id)),
            )
        },
        onCreateBankRequest = { input, key -> createBankRequest(repository, financeState, input, key) },
        onCancelBankRequest = { accountId, requestId ->
            cancelBankRequestAndReload(repository, financeState, accountId, requestId)
        },
        onWithdrawalAmountChanged = { amount -> reduce(FinanceAction.WithdrawalAmountChanged(amount)) },
        onWithdrawalTextChanged = { text -> reduce(FinanceAction.WithdrawalTextChanged(text)) },
        onWithdrawalNoteChanged = { note -> reduce(FinanceAction.WithdrawalNoteChanged(note)) },
        withdrawalSubmitting = withdrawalSubmitting.value,
        onReviewWithdrawal = {
            if (!withdrawalSubmitting.value) {
                withdrawalSubmitting.value = true
                val epoch = repository.accountEpoch()
                scope.launch {
                    submitWithdrawal(repository, epoch, financeState, requestedPage, withdrawalSubmitting)
                }
            }
        },
        onDiscardWithdrawalReview = { reduce(FinanceAction.WithdrawalDraftDiscarded) },
        statementStatus = statementStatus.value,
        reportDownloadStatus = reportStatus.value,
        onStatementOpen = { id -> lastStatement = id; scope.launch { statements.open(id) } },
        onStatementRetry = lastStatement?.let { id -> { scope.launch { statements.open(id) } } },
        onReportDownloadRetry = lastReport?.let { type -> { scope.launch { reports.open(type) } } },
        onExportLedger = { exportReport(FinanceReportType.RoyaltyLedger) },
        onExportUsage = { exportReport(FinanceReportType.Usage) },
    )
}

/** The bottom-bar tab that a destination belongs to. */
private fun AppDestination.topLevelDestination(): StudioTopLevelDestination = when (this) {
    AppDestination.Home, is AppDestination.Rankings -> StudioTopLevelDestination.Overview
    AppDestination.Catalog,
    AppDestination.NewRelease,
    is AppDestination.IntakeReceipt,
    is AppDestination.Release,
    is AppDestination.Track,
    is AppDestination.Distribution,
    -> StudioTopLevelDestination.Releases
    AppDestination.Studio -> StudioTopLevelDestination.Studio
    is AppDestination.Finance -> StudioTopLevelDestination.Earnings
    else -> StudioTopLevelDestination.More
}
