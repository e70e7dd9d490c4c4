/*
 * Defines the closed set of events sent to the app's root. They cover startup and restore, layout
 * and locale changes, sign-in and terms input, scroll positions, one-shot animation flags, opening
 * and closing feature areas, and logout. Events without a payload are data objects, so each is one
 * shared instance. Events with values are data classes, which compare equal when all their fields
 * match.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.auth.AuthPage
import com.garrimex.mobile.feature.auth.SignInField
import com.garrimex.mobile.feature.dashboard.RankingKind
import com.garrimex.mobile.feature.dashboard.RankingQuery
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute

/**
 * Being sealed, every implementation must be in this package and module. A `when` over RootEvent
 * can therefore be exhaustive without an else branch, and adding a case makes each such `when`
 * handle it.
 */
internal sealed interface RootEvent {
    data object Start : RootEvent
    data object RetryRestore : RootEvent
    data class LayoutChanged(val compact: Boolean) : RootEvent
    data class LocaleAuthorityChanged(val locale: String) : RootEvent
    data class RestoreNavigation(val snapshot: CreatorNavigationSnapshot) : RootEvent
    data class EmailChanged(val value: String) : RootEvent
    data class PasswordChanged(val value: String) : RootEvent
    data object PasswordVisibilityToggled : RootEvent
    data class SignInFocusChanged(val field: SignInField?) : RootEvent
    data object SignInSubmitted : RootEvent
    data object GoogleSignInSubmitted : RootEvent
    data object RecoverySubmitted : RootEvent
    data object RetryTerms : RootEvent
    data object TermsAcceptSubmitted : RootEvent
    data class TermsAgreementChanged(val agreed: Boolean) : RootEvent
    data class TermsLegalExpansionChanged(val expanded: Boolean) : RootEvent
    data class AuthLocaleSelected(val locale: String) : RootEvent
    data class AuthPageOpened(val page: AuthPage) : RootEvent
    /**
     * Index and offset are stored as given; nothing here bounds them, so negative or out-of-range
     * values pass through unchanged.
     */
    data class DashboardScrollChanged(val index: Int, val offset: Int) : RootEvent
    data class RankingScrollChanged(
        val kind: RankingKind,
        val index: Int,
        val offset: Int,
    ) : RootEvent
    data class TermsScrollChanged(val index: Int, val offset: Int) : RootEvent
    data object SignInSheetEntranceConsumed : RootEvent
    data object TermsCardStaggerConsumed : RootEvent
    data class OpenTopLevel(
        val destination: StudioTopLevelDestination,
    ) : RootEvent
    data class OpenGrowth(val route: GrowthRoute) : RootEvent
    /**
     * Leaving out screenId yields FinanceScreen.Earnings.id, so OpenFinance() with no arguments
     * targets that screen.
     */
    data class OpenFinance(
        val screenId: String = FinanceScreen.Earnings.id,
    ) : RootEvent
    data class OpenFinanceReport(val publicId: String) : RootEvent
    data class SeedDeepLink(val destination: AppDestination) : RootEvent
    /**
     * Only draftId is required. When not passed, screenId falls back to "RS3" and selectedTrackId
     * to null.
     */
    data class OpenDistribution(
        val draftId: String,
        val screenId: String = "RS3",
        val selectedTrackId: String? = null,
    ) : RootEvent
    data class UpdateDistributionTrackSelection(val trackId: String) : RootEvent
    /**
     * Because refresh defaults to false, RankingSelected(query) and RankingSelected(query, false)
     * are equal events.
     */
    data class RankingSelected(
        val query: RankingQuery,
        val refresh: Boolean = false,
    ) : RootEvent
    data object DashboardRefresh : RootEvent
    data object DashboardRetry : RootEvent
    data class ChartCurrencySelected(val currency: String) : RootEvent
    data class ChartPointSelected(val index: Int) : RootEvent
    data object DashboardChartRevealConsumed : RootEvent
    data object HostRecollected : RootEvent
    data object NavigateBack : RootEvent
    data object Logout : RootEvent
    data object CloseGrowth : RootEvent
    data object CloseFinance : RootEvent
    data object CloseDistribution : RootEvent
    data class OpenCompanionDestination(
        val destination: AppDestination,
    ) : RootEvent
}
