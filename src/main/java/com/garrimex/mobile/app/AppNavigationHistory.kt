/*
 * Keeps an immutable navigation stack whose root is always Home and whose last entry is the
 * visible screen. Each operation returns a new history instead of changing the receiver. Deep
 * links are expanded into a fixed parent chain, so Back walks up through the logical parents. For
 * saving and restoring, each destination becomes a '|'-separated token (`encode`), and `decode`
 * parses tokens back through `restore`, which turns any malformed input into null.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.dashboard.RankingKind
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute


/**
 * An immutable navigation stack. Home is always the root and the last
 * destination is the visible one.
 */
internal class AppNavigationHistory private constructor(
    val destinations: List<AppDestination>,
) {
    /**
     * `last()` cannot throw here: the private constructor is only reached through paths that keep
     * at least Home in the list.
     */
    val current: AppDestination get() = destinations.last()

    /**
     * This is true only when something sits above the Home root.
     */
    val canPop: Boolean get() = destinations.size > 1

    /**
     * Pushing Home collapses the stack to a lone Home, because `restore` rejects a second Home.
     * Re-pushing the visible destination returns this same instance, but the same destination
     * deeper in the stack may repeat. For example, [Home, Catalog] plus Catalog stays unchanged,
     * while plus Profile gives [Home, Catalog, Profile].
     */
    fun push(destination: AppDestination): AppNavigationHistory {
        if (destination == AppDestination.Home) return home()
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
        if (!canPop || destination == AppDestination.Home) replaceRoot(destination)
        else AppNavigationHistory(destinations.dropLast(1) + destination)

    /** Resets the stack to Home with the given destination on top. */
    fun replaceRoot(destination: AppDestination): AppNavigationHistory =
        AppNavigationHistory(
            if (destination == AppDestination.Home) listOf(AppDestination.Home)
            else listOf(AppDestination.Home, destination),
        )

    /**
     * Returns null at the root so the caller can tell there is nothing left to pop.
     */
    fun pop(): AppNavigationHistory? =
        if (!canPop) null else AppNavigationHistory(destinations.dropLast(1))

    /**
     * Ignores the receiver's current stack and builds the whole history from the destination's
     * parent chain.
     */
    fun seedDeepLink(destination: AppDestination): AppNavigationHistory =
        AppNavigationHistory(parentChain(destination))

    /**
     * Produces one token per entry, root first; `decode` expects the same order.
     */
    fun encode(): List<String> = destinations.map { it.encodeToken() }

    /**
     * Two histories are equal when their destination lists match entry by entry.
     */
    override fun equals(other: Any?): Boolean =
        other is AppNavigationHistory && destinations == other.destinations

    override fun hashCode(): Int = destinations.hashCode()

    override fun toString(): String = "AppNavigationHistory(destinations=$destinations)"

    companion object {
        /**
         * This is the starting stack, and also what `push(Home)` returns.
         */
        fun home(): AppNavigationHistory = AppNavigationHistory(listOf(AppDestination.Home))

        /**
         * Enforces the same invariants that `push` and `replaceRoot` keep: the list is non-empty,
         * starts with Home, and has no other Home.
         */
        fun restore(destinations: List<AppDestination>): AppNavigationHistory {
            require(destinations.isNotEmpty() && destinations.first() == AppDestination.Home) {
                "Navigation restoration requires a Home root."
            }
            require(destinations.drop(1).none { it == AppDestination.Home }) {
                "Navigation restoration cannot contain a second Home root."
            }
            // The copy keeps later changes to a caller's mutable list from reaching this history.
            return AppNavigationHistory(destinations.toList())
        }

        /**
         * Any throwable from parsing or validation becomes null. That includes a failed `require`,
         * `error`, a `first` with no matching ranking kind, or a non-boolean bank flag.
         */
        fun decode(tokens: List<String>): AppNavigationHistory? = runCatching {
            restore(tokens.map(::decodeDestination))
        }.getOrNull()

        /**
         * Each chain starts with Home and ends with the requested destination. Distribution chains
         * end with the full workflow steps instead.
         */
        private fun parentChain(destination: AppDestination): List<AppDestination> =
            when (destination) {
                AppDestination.Home -> listOf(AppDestination.Home)

                is AppDestination.Rankings -> listOf(AppDestination.Home, destination)

                AppDestination.Studio -> listOf(AppDestination.Home, AppDestination.Studio)

                // New releases sit under the catalog, like existing releases.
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

                // These screens sit one level above Home.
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

                // Devices is nested two levels deep, under Profile and then Security.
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
                    // The earnings overview is the parent of every non-bank finance screen.
                    val overview = AppDestination.Finance(FinanceScreen.Earnings)
                    // Example: BankAccounts with bankPublicId "b1" opened from Profile expands to
                    // [Home, Profile, Finance(BankAccounts), Finance(BankAccounts, bankPublicId =
                    // "b1")].
                    if (destination.screen == FinanceScreen.BankAccounts) {
                        // Bank account screens sit above their entry point:
                        // Profile or the earnings overview.
                        val root = if (destination.bankOriginProfile) {
                            AppDestination.Profile
                        } else {
                            overview
                        }
                        val bankRoot = destination.copy(
                            bankPublicId = null,
                            bankAdd = false,
                        )
                        // The clean bank route sits below the requested one
                        // when the two differ.
                        listOf(AppDestination.Home, root, bankRoot) +
                            if (destination != bankRoot) listOf(destination) else emptyList()
                    } else if (destination == overview) {
                        // The exact overview is not duplicated under itself.
                        listOf(AppDestination.Home, overview)
                    } else {
                        // Payout detail and full history also use the Earnings screen, but they
                        // differ in other fields, so they land here above the overview.
                        listOf(AppDestination.Home, overview, destination)
                    }
                }

                is AppDestination.Growth -> growthParentChain(destination)
            }

        /**
         * Mirrors `parentChain` for growth routes, which nest by route type.
         */
        private fun growthParentChain(
            destination: AppDestination.Growth,
        ): List<AppDestination> {
            val route = destination.route
            return when (route) {
                // Top-level growth screens sit directly above Home; detail
                // screens get their parent screens below them.
                GrowthRoute.PromotionServices -> listOf(AppDestination.Home, destination)
                // The library sits above the services screen.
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
                // The chat inbox is top-level; chat detail rebuilds it underneath.
                GrowthRoute.ChatInbox -> listOf(AppDestination.Home, destination)
                is GrowthRoute.ChatDetail -> listOf(
                    AppDestination.Home,
                    AppDestination.Growth(GrowthRoute.ChatInbox),
                    destination,
                )
                // These routes have no intermediate parent, whatever id Support carries.
                GrowthRoute.PlatformRates,
                GrowthRoute.ConnectedPlatforms,
                GrowthRoute.SupportHub,
                is GrowthRoute.Support,
                -> listOf(AppDestination.Home, destination)
            }
        }
    }
}


/**
 * Each entry is passed through `MobileReleaseAccessPolicy.sanitize`, then only adjacent repeats
 * are removed. For example, if [Home, A, B] sanitizes to [Home, A, A], the result is [Home, A].
 * The result goes back through `restore`, so it throws if sanitizing leaves a non-Home root or a
 * second Home.
 */
internal fun AppNavigationHistory.sanitizedForMobileReleaseAccess(): AppNavigationHistory =
    AppNavigationHistory.restore(
        destinations
            .map(MobileReleaseAccessPolicy::sanitize)
            // Collapse consecutive duplicates left behind by sanitizing.
            .fold(emptyList<AppDestination>()) { normalized, destination ->
                if (normalized.lastOrNull() == destination) normalized else normalized + destination
            },
    )

/**
 * Takes the screens in `DistributionScreen.approvedFlow` that come before the requested screen and
 * appends the destination. For example, with a flow [A, B, C] and a target C, the result is [A, B,
 * target]. If the screen is not in the flow at all, every step precedes it. Prefix steps are built
 * from the draft id and screen alone.
 */
internal fun distributionSteps(destination: AppDestination.Distribution): List<AppDestination.Distribution> {
    // Only the target keeps its other fields, such as the selected track.
    val prefix = DistributionScreen.approvedFlow
        .takeWhile { it != destination.screen }
        .map { AppDestination.Distribution(destination.draftId, it) }
    return prefix + destination
}

/**
 * The first '|' field is a tag that `decodeDestination` switches on, and the remaining fields
 * carry ids in a fixed order.
 */
private fun AppDestination.encodeToken(): String = when (this) {
    // Destinations without data encode as a bare tag, and the decoder requires exactly one part
    // for them.
    AppDestination.Home -> "home"
    AppDestination.Studio -> "studio"
    is AppDestination.Rankings -> "rankings|${kind.wire}"
    AppDestination.NewRelease -> "new-release"
    is AppDestination.IntakeReceipt -> "intake-receipt|$id"
    AppDestination.Catalog -> "catalog"
    is AppDestination.Release -> "release|$id"
    is AppDestination.Track -> "track|$releaseId|$trackId"
    AppDestination.Search -> "search"
    AppDestination.Notifications -> "notifications"
    AppDestination.Profile -> "profile"
    is AppDestination.ProfileEdit -> "profile-edit|${screen.id}"
    AppDestination.Preferences -> "preferences"
    AppDestination.Security -> "security"
    AppDestination.TeamAccess -> "team-access"
    AppDestination.Devices -> "devices"
    is AppDestination.Distribution -> "distribution|$draftId|${screen.id}|${selectedTrackId.orEmpty()}"
    is AppDestination.Finance -> when {
        // Branches are checked in order. Full history wins over a payout id, which wins over bank
        // accounts, which wins over a report id. The fields of a later branch are not written when
        // an earlier one matches.
        fullPayoutHistory -> "finance-history"
        payoutPublicId != null -> "finance-payout|$payoutPublicId"
        // This writes five fields: tag, screen id, origin ("profile" or "earnings"), the bank id
        // or an empty string, and the bankAdd flag. The decoder's five-part branch reads the same
        // layout.
        screen == FinanceScreen.BankAccounts -> "finance|${screen.id}|${if (bankOriginProfile) "profile" else "earnings"}|${bankPublicId.orEmpty()}|$bankAdd"
        reportPublicId != null -> "finance|${screen.id}|$reportPublicId"
        else -> "finance|${screen.id}"
    }
    is AppDestination.Growth -> route.encodeToken().let { "growth|$it|$resetKey" }
}

/**
 * Route fields use ',' so the whole route stays inside a single '|' field of the growth token.
 */
private fun GrowthRoute.encodeToken(): String = when (this) {
    GrowthRoute.PromotionServices -> "promotion_services"
    GrowthRoute.PromotionLibrary -> "promotion_library"
    is GrowthRoute.PromotionDetail -> "promotion_detail,$id"
    is GrowthRoute.PromotionAnalytics -> "promotion_analytics,$id"
    GrowthRoute.ChatInbox -> "chat_inbox"
    is GrowthRoute.ChatDetail -> "chat_detail,$id"
    GrowthRoute.ConnectedPlatforms -> "connected_platforms"
    GrowthRoute.PlatformRates -> "platform_rates"
    GrowthRoute.SupportHub -> "support_hub"
    is GrowthRoute.Support -> "support,${id.orEmpty()}"
}

/**
 * Splits the token on '|' and dispatches on the first part. Each branch checks its own part count
 * with `require` and throws on mismatch, and `decode` turns those failures into null.
 */
internal fun decodeDestination(token: String): AppDestination {
    val parts = token.split('|')
    return when (parts.firstOrNull()) {
        "home" -> AppDestination.Home.also { require(parts.size == 1) }
        "studio" -> AppDestination.Studio.also { require(parts.size == 1) }
        "rankings" -> AppDestination.Rankings(RankingKind.entries.first { it.wire == parts.singleValue() })
        "new-release" -> AppDestination.NewRelease.also { require(parts.size == 1) }
        "intake-receipt" -> AppDestination.IntakeReceipt(parts.singleValue())
        "catalog" -> AppDestination.Catalog.also { require(parts.size == 1) }
        "release" -> AppDestination.Release(parts.singleValue())
        "track" -> AppDestination.Track(parts.getOrNull(1).orEmpty(), parts.getOrNull(2).orEmpty()).also { require(parts.size == 3) }
        "search" -> AppDestination.Search.also { require(parts.size == 1) }
        "notifications" -> AppDestination.Notifications.also { require(parts.size == 1) }
        "profile" -> AppDestination.Profile.also { require(parts.size == 1) }
        "profile-edit" -> AppDestination.ProfileEdit(ProfileEditScreen.fromId(parts.singleValue()))
        "preferences" -> AppDestination.Preferences.also { require(parts.size == 1) }
        "security" -> AppDestination.Security.also { require(parts.size == 1) }
        "team-access" -> AppDestination.TeamAccess.also { require(parts.size == 1) }
        "devices" -> AppDestination.Devices.also { require(parts.size == 1) }
        "distribution" -> {
            // A missing or blank fourth part becomes a null track, matching the empty string that
            // `encodeToken` writes for no selection. The part-count check runs after the
            // destination has been built.
            val draft = AppDestination.distribution(parts.getOrNull(1).orEmpty(), parts.getOrNull(2).orEmpty(), parts.getOrNull(3)?.takeIf { it.isNotBlank() })
                .also { require(parts.size == 3 || parts.size == 4) }
            draft
        }
        "growth" -> AppDestination.Growth(parts.getOrNull(1).orEmpty().decodeGrowthRoute(), parts.getOrNull(2)?.toLongOrNull() ?: error("Invalid growth reset key.")).also { require(parts.size == 3) }
        "finance" -> when (parts.size) {
            // Two parts hold a plain screen id.
            2 -> AppDestination.finance(parts[1])
            // Three parts are accepted only for a report detail.
            3 -> AppDestination.financeReport(parts[2]).also { require(parts[1] == FinanceScreen.ReportDetail.id) }
            // Five parts are the bank-accounts layout. A blank bank id means none, the flag must
            // be exactly "true" or "false", and any origin other than "profile" or "earnings" is
            // rejected.
            5 -> AppDestination.Finance(
                screen = FinanceScreen.BankAccounts,
                bankPublicId = parts[3].takeIf { it.isNotBlank() },
                bankAdd = parts[4].toBooleanStrict(),
                bankOriginProfile = parts[2] == "profile",
            ).also { require(parts[1] == FinanceScreen.BankAccounts.id && parts[2] in listOf("profile", "earnings")) }
            else -> error("Invalid finance route")
        }
        "finance-history" -> AppDestination.Finance(FinanceScreen.Earnings, fullPayoutHistory = true).also { require(parts.size == 1) }
        "finance-payout" -> AppDestination.Finance(FinanceScreen.Earnings, payoutPublicId = parts.singleValue())
        else -> error("Unknown navigation destination.")
    }
}

/**
 * The token must be exactly a tag plus one value; the value may be empty.
 */
private fun List<String>.singleValue(): String = size.let { require(it == 2); this[1] }

/**
 * With `limit = 2`, only the first comma splits, so any later commas stay inside the id.
 */
private fun String.decodeGrowthRoute(): GrowthRoute {
    val segments = split(',', limit = 2)
    return when (segments.firstOrNull()) {
        "promotion_services" -> GrowthRoute.PromotionServices.also { require(segments.size == 1) }
        "promotion_library" -> GrowthRoute.PromotionLibrary.also { require(segments.size == 1) }
        "promotion_detail" -> GrowthRoute.PromotionDetail(segments.requireId())
        "promotion_analytics" -> GrowthRoute.PromotionAnalytics(segments.requireId())
        "chat_inbox" -> GrowthRoute.ChatInbox.also { require(segments.size == 1) }
        "chat_detail" -> GrowthRoute.ChatDetail(segments.requireId())
        "connected_platforms" -> GrowthRoute.ConnectedPlatforms.also { require(segments.size == 1) }
        "platform_rates" -> GrowthRoute.PlatformRates.also { require(segments.size == 1) }
        "support_hub" -> GrowthRoute.SupportHub.also { require(segments.size == 1) }
        "support" -> GrowthRoute.Support(segments.getOrNull(1)?.takeIf { it.isNotBlank() })
        else -> error("Unknown growth destination.")
    }
}

/**
 * Detail routes need exactly one non-blank id. Support, by contrast, maps a blank id to null.
 */
private fun List<String>.requireId(): String {
    require(size == 2 && this[1].isNotBlank())
    return this[1]
}
