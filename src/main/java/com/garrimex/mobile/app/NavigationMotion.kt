/*
 * Picks the screen transition between two navigation states. The history overload wraps both
 * histories and delegates to the presentation overload. That overload first compares the current
 * destinations and their detail state, then compares the whole destination stacks.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.ui.MeloScreenMotion
import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute

internal fun navigationMotion(
    previous: AppNavigationHistory?,
    next: AppNavigationHistory,
): MeloScreenMotion = navigationMotion(
    previous = previous?.let { NavigationPresentation(history = it) },
    next = NavigationPresentation(history = next),
)

internal fun navigationMotion(
    previous: NavigationPresentation?,
    next: NavigationPresentation,
): MeloScreenMotion {
    // A missing previous presentation or an equal one gives no motion.
    if (previous == null || previous == next) return MeloScreenMotion.None
    val previousNavigation = previous.history
    val nextNavigation = next.history
    // When the current destination is unchanged, only the detail state decides the motion. For
    // example, detailDepth 1 to 2 gives Forward and 2 to 1 gives Backward.
    if (previousNavigation.current.motionIdentity() == nextNavigation.current.motionIdentity()) {
        if (previous.detailKey == next.detailKey) return MeloScreenMotion.None
        return when {
            next.detailDepth > previous.detailDepth -> MeloScreenMotion.Forward
            next.detailDepth < previous.detailDepth -> MeloScreenMotion.Backward
            else -> MeloScreenMotion.Fade
        }
    }
    // Growth entries are normalised here as well, so stacks that differ only in that numeric field
    // compare as equal.
    val previousIdentities = previousNavigation.destinations.map { it.motionIdentity() }
    val nextIdentities = nextNavigation.destinations.map { it.motionIdentity() }
    return when {
        // This check runs before the prefix tests, so moving between two peer roots fades even
        // when one stack extends the other.
        previousNavigation.current.isPeerRoot() && nextNavigation.current.isPeerRoot() -> MeloScreenMotion.Fade
        // The new stack starting with the whole old stack counts as a push, for example [Home] to
        // [Home, X].
        nextIdentities.size > previousIdentities.size &&
            nextIdentities.take(previousIdentities.size) == previousIdentities -> MeloScreenMotion.Forward
        previousIdentities.size > nextIdentities.size &&
            previousIdentities.take(nextIdentities.size) == nextIdentities -> MeloScreenMotion.Backward
        else -> MeloScreenMotion.Fade
    }
}

// Growth destinations are compared by route only; their numeric field is reset to 0.
private fun AppDestination.motionIdentity(): AppDestination = when (this) {
    is AppDestination.Growth -> copy(route, 0L)
    else -> this
}

/**
 * Top-level peers are the four tabs, plain Finance earnings, and two Growth routes.
 */
private fun AppDestination.isPeerRoot(): Boolean = when (this) {
    AppDestination.Home, AppDestination.Catalog, AppDestination.Studio, AppDestination.Profile -> true
    is AppDestination.Finance -> screen == FinanceScreen.Earnings &&
        payoutPublicId == null &&
        !fullPayoutHistory
    is AppDestination.Growth -> route == GrowthRoute.PromotionServices || route == GrowthRoute.SupportHub
    else -> false
}
