/*
 * Lists the app's top-level destinations, each with a fixed English label and a canonical screen
 * family. localized swaps the fixed label for a MeloText key looked up in the given MeloStrings.
 * forScreenFamily maps many screen-family aliases back to a destination.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.core.ui.MeloStrings
import com.garrimex.mobile.core.ui.MeloText

internal enum class StudioTopLevelDestination(
    val label: String,
    val screenFamily: String,
) {
    Overview("Home", "dashboard"),
    Releases("Releases", "catalog"),
    Studio("Studio", "studio"),
    Earnings("Earnings", "finance"),
    More("Profile", "more");

    fun localized(copy: MeloStrings): String =
        copy[
            when (this) {
                Overview -> MeloText.Home
                Releases -> MeloText.NavigationReleases
                Studio -> MeloText.Studio
                Earnings -> MeloText.Earnings
                More -> MeloText.Profile
            },
        ]

    companion object {
        /**
         * Matching is exact and case-sensitive, and anything unlisted lands on More: "withdrawals"
         * gives Earnings, while "Home" or "" gives More.
         */
        fun forScreenFamily(screenFamily: String): StudioTopLevelDestination =
            when (screenFamily) {
                "dashboard", "home", "overview" -> Overview
                "distribution", "releases", "catalog", "release" -> Releases
                "studio" -> Studio
                "royalties", "finance", "earnings", "withdrawals", "reports" -> Earnings
                else -> More
            }
    }
}
