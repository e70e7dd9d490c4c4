package com.garrimex.mobile.app

import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute

/**
 * An immutable navigation stack. Home is always the root and the last
 * destination is the visible one.
 */
class AppNavigationHistory private constructor(
    val destinations: List<AppDestination>,
) {
    val current: AppDestination get() = destinations.last()

    val canPop: Boolean get() = destinations.size > 1

    fun push(destination: AppDestination): AppNavigationHistory {
        // Pushing Home resets to the root instead of stacking a second Home, which would break the
        // single-root rule that restore enforces.
        if (destination == AppDestination.Home) return home()
        // Pushing the visible destination again returns this stack unchanged, so a repeated tap
        // adds no duplicate entry.
        if (destination == current) return this
        return AppNavigationHistory(destinations + destination)
    }

    /**
     * Enters the distribution workflow with its full step chain. Inside the
     * workflow, a step is pushed like any other destination.
     */
    fun pushWorkflow(destination: AppDestination.Distribution): AppNavigationHistory =
        if (current is AppDestination.Distribution) push(destination)
        else AppNavigationHistory(destinations + distributionSteps(destination))

    /** Replaces the visible destination. */
    fun replaceCurrent(destination: AppDestination): AppNavigationHistory =
        AppNavigationHistory(destinations.dropLast(1) + destination)

    /** Resets the stack to Home with the given destination on top. */
    fun replaceRoot(destination: AppDestination): AppNavigationHistory =
        AppNavigationHistory(
            if (destination == AppDestination.Home) listOf(AppDestination.Home)
            else listOf(AppDestination.Home, destination),
        )

    /**
     * Null when only one entry is left, so the stack is never popped to empty.
     */
    fun pop(): AppNavigationHistory? =
        if (!canPop) null else AppNavigationHistory(destinations.dropLast(1))

    /**
     * The current stack is discarded and parents are synthesized, so back walks up the hierarchy.
     * For example, Track(r) yields Home, Catalog, Release(r), Track(r).
     */
    fun seedDeepLink(destination: AppDestination): AppNavigationHistory =
        AppNavigationHistory(parentChain(destination))

    /**
     * Tokens are in stack order from the root; decode expects the same order.
     */
    fun encode(): List<String> = destinations.map(::encodeToken)

    /**
     * Equality and hash depend only on the destination list, so stacks built by different calls
     * compare equal when they hold the same entries.
     */
    override fun equals(other: Any?): Boolean =
        other is AppNavigationHistory && destinations == other.destinations

    override fun hashCode(): Int = destinations.hashCode()

    override fun toString(): String = "AppNavigationHistory(destinations=$destinations)"

    companion object {
        fun home(): AppNavigationHistory = AppNavigationHistory(listOf(AppDestination.Home))

        /**
         * The list must be non-empty, start with Home and hold no later Home.
         */
        fun restore(destinations: List<AppDestination>): AppNavigationHistory {
            require(destinations.isNotEmpty() && destinations.first() == AppDestination.Home) {
                "Navigation restoration requires a Home root."
            }
            require(destinations.drop(1).none { it == AppDestination.Home }) {
                "Navigation restoration cannot contain a second Home root."
            }
            // The list is copied, so later changes to a caller's mutable list cannot alter this
            // history.
            return AppNavigationHistory(destinations.toList())
        }

        /**
         * Any exception thrown while decoding tokens or by restore's checks yields null, so
         * corrupt or rootless saved state is dropped.
         */
        fun decode(tokens: List<String>): AppNavigationHistory? = runCatching {
            restore(tokens.map(::decodeDestination))
        }.getOrNull()

        private fun parentChain(destination: AppDestination): List<AppDestination> =
            when (destination) {
                AppDestination.Home -> listOf(AppDestination.Home)

                is AppDestination.Rankings -> listOf(AppDestination.Home, destination)

                AppDestination.Studio -> listOf(AppDestination.Home, AppDestination.Studio)

                // A new release opens above Catalog, so back lands on the catalog.
                AppDestination.NewRelease ->
                    listOf(AppDestination.Home, AppDestination.Catalog, destination)

                is AppDestination.IntakeReceipt ->
                    listOf(AppDestination.Home, AppDestination.Notifications, destination)

                AppDestination.Catalog -> listOf(AppDestination.Home, AppDestination.Catalog)

                is AppDestination.Release ->
                    listOf(AppDestination.Home, AppDestination.Catalog, destination)

                is AppDestination.Track ->
                    listOf(
                        AppDestination.Home,
                        AppDestination.Catalog,
                        AppDestination.Release(destination.releaseId),
                        destination,
                    )

                AppDestination.Search,
                AppDestination.Notifications,
                AppDestination.Profile,
                -> listOf(AppDestination.Home, destination)

                is AppDestination.ProfileEdit ->
                    listOf(AppDestination.Home, AppDestination.Profile, destination)

                AppDestination.Preferences,
                AppDestination.Security,
                AppDestination.TeamAccess,
                -> listOf(AppDestination.Home, AppDestination.Profile, destination)

                // Devices sits under Security, so back goes to Security and then Profile.
                AppDestination.Devices ->
                    listOf(
                        AppDestination.Home,
                        AppDestination.Profile,
                        AppDestination.Security,
                        destination,
                    )

                is AppDestination.Distribution ->
                    listOf(AppDestination.Home, AppDestination.Catalog) + distributionSteps(destination)

                is AppDestination.Finance -> {
                    val overview = AppDestination.Finance(FinanceScreen.Earnings)
                    if (destination.screen == FinanceScreen.BankAccounts) {
                        // Bank account screens sit above their entry point:
                        // Profile or the earnings overview.
                        val root = if (destination.bankOriginProfile) {
                            AppDestination.Profile
                        } else {
                            overview
                        }
                        // The parent bank entry drops the confirmed payout and the review flag. A
                        // request with confirmedPayoutId set becomes Home, Earnings, clean bank
                        // route, request, so back leaves the confirmation for the plain bank
                        // screen.
                        val bankRoot = destination.copy(
                            confirmedPayoutId = null,
                            reviewConfirmed = false,
                        )
                        // The clean bank route sits below the requested one
                        // when the two differ.
                        listOf(AppDestination.Home, root, bankRoot) +
                            if (destination != bankRoot) listOf(destination) else emptyList()
                    } else if (destination == overview) {
                        // The earnings overview itself gets no copy of itself as a parent.
                        listOf(AppDestination.Home, overview)
                    } else {
                        listOf(AppDestination.Home, overview, destination)
                    }
                }

                is AppDestination.Growth -> growthParentChain(destination)
            }

        private fun growthParentChain(
            destination: AppDestination.Growth,
        ): List<AppDestination> {
            val route = destination.route
            // Analytics rebuilds its detail parent from route.id, so back returns to the same
            // promotion.
            return when (route) {
                // Top-level growth screens sit directly above Home; detail
                // screens get their parent screens below them.
                GrowthRoute.PromotionServices -> listOf(AppDestination.Home, destination)
                GrowthRoute.PromotionLibrary -> listOf(
                    AppDestination.Home,
                    AppDestination.Growth(GrowthRoute.PromotionServices),
                    destination,
                )
                is GrowthRoute.PromotionDetail -> listOf(
                    AppDestination.Home,
                    AppDestination.Growth(GrowthRoute.PromotionLibrary),
                    destination,
                )
                is GrowthRoute.PromotionAnalytics -> listOf(
                    AppDestination.Home,
                    AppDestination.Growth(GrowthRoute.PromotionLibrary),
                    AppDestination.Growth(GrowthRoute.PromotionDetail(route.id)),
                    destination,
                )
                GrowthRoute.ChatInbox -> listOf(AppDestination.Home, destination)
                is GrowthRoute.ChatDetail -> listOf(
                    AppDestination.Home,
                    AppDestination.Growth(GrowthRoute.ChatInbox),
                    destination,
                )
                GrowthRoute.PlatformRates,
                GrowthRoute.ConnectedPlatforms,
                GrowthRoute.SupportHub,
                is GrowthRoute.Support,
                -> listOf(AppDestination.Home, destination)
            }
        }
    }
}
