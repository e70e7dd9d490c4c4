package com.garrimex.mobile.android

/**
 * Builds a fixed screenshot manifest from a list of short screen codes and a list of platform,
 * size, theme and language configurations, with two flags set to true.
 */
object CompanionExpectedScreenshots {
    fun load(): CompanionScreenshotManifest =
        CompanionScreenshotManifest(
            listOf("C1", "R1", "K1", "Q1", "N1", "P1", "NP1", "SC4"),
            listOf(
                "android-320x568-light-en",
                "android-390x844-light-en",
                "android-568x320-dark-en",
                "android-844x390-dark-en",
                "android-600dp-large-text-my",
            ),
            true,
            true,
        )
}
