/*
 * Checks AppNavigationHistory: the encode/decode round trip of a back stack, null results for
 * corrupt or rootless lists, the push rules, the parents that seedDeepLink adds below a deep link,
 * and the public-id checks in destination constructors.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.finance.FinanceScreen
import com.garrimex.mobile.feature.growth.GrowthRoute
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AppNavigationHistoryTest {
    private val release = AppDestination.Release("rel_abcdefgh")
    private val track = AppDestination.Track("rel_abcdefgh", "trk_abcdefgh")

    @Test
    fun savedStackDecodesToTheSameHistory() {
        val history = AppNavigationHistory.home()
            .push(AppDestination.Catalog)
            .push(release)
            .push(AppDestination.Growth(GrowthRoute.ChatDetail("thr_1"), resetKey = 7))
            .push(AppDestination.Finance(FinanceScreen.BankAccounts, bankPublicId = "bnk_42", bankOriginProfile = true))
        // A stack that mixes destinations carrying extra fields must survive encode then decode
        // and compare equal.
        assertEquals(history, AppNavigationHistory.decode(history.encode()))
    }

    @Test
    fun bankRouteIsTheOnlyFivePartFinanceToken() {
        val bank = AppDestination.Finance(FinanceScreen.BankAccounts, bankAdd = true)
        // Encoding gives one string per destination, root first, with fields split by "|". This
        // bank route is the only finance token with five parts, and its fourth part is empty.
        assertEquals(listOf("home", "finance|BA3|earnings||true"), AppNavigationHistory.home().push(bank).encode())
    }

    @Test
    fun corruptOrRootlessStateIsDropped() {
        // decode gives null rather than a partial stack for an unknown token, a list without the
        // home root, a repeated home, and a release token carrying an id of track kind.
        assertNull(AppNavigationHistory.decode(listOf("home", "nowhere")))
        assertNull(AppNavigationHistory.decode(listOf("catalog")))
        assertNull(AppNavigationHistory.decode(listOf("home", "home")))
        assertNull(AppNavigationHistory.decode(listOf("home", "release|trk_abcdefgh")))
    }

    @Test
    fun pushingHomeResetsAndRepeatingTheTopIsIgnored() {
        val history = AppNavigationHistory.home().push(AppDestination.Catalog)
        // Pushing the destination already on top returns an equal history, and pushing Home resets
        // to the bare root.
        assertEquals(history, history.push(AppDestination.Catalog))
        assertEquals(AppNavigationHistory.home(), history.push(AppDestination.Home))
    }

    @Test
    fun deepLinkSynthesizesItsParents() {
        // Seeding from home fills in Catalog and the parent Release before the Track.
        assertEquals(
            listOf(AppDestination.Home, AppDestination.Catalog, release, track),
            AppNavigationHistory.home().seedDeepLink(track).destinations,
        )
    }

    @Test
    fun bankDetailSitsAboveTheCleanBankRoute() {
        val detail = AppDestination.Finance(FinanceScreen.BankAccounts, bankPublicId = "bnk_42")
        // A bank detail deep link gets the Earnings finance screen and a bank route without an id
        // placed below it.
        assertEquals(
            listOf(
                AppDestination.Home,
                AppDestination.Finance(FinanceScreen.Earnings),
                AppDestination.Finance(FinanceScreen.BankAccounts),
                detail,
            ),
            AppNavigationHistory.home().seedDeepLink(detail).destinations,
        )
    }

    @Test
    fun aDraftRouteComesBackWithTheEditorStepsBeforeIt() {
        val tracks = AppDestination.distribution("drf_abcdefgh", "TW1")
        // Seeding a distribution route adds the two earlier distribution steps for the same draft,
        // RS3 then RC2, and the result is checked after sanitizedForMobileReleaseAccess.
        assertEquals(
            listOf(
                AppDestination.Home,
                AppDestination.Catalog,
                AppDestination.distribution("drf_abcdefgh", "RS3"),
                AppDestination.distribution("drf_abcdefgh", "RC2"),
                tracks,
            ),
            AppNavigationHistory.home().seedDeepLink(tracks).sanitizedForMobileReleaseAccess().destinations,
        )
    }

    @Test
    fun publicIdsAreCheckedByKind() {
        // Comparing javaClass requires exactly IllegalArgumentException, not a subclass. Both a
        // track-kind id given to Release and a malformed report id must be refused.
        assertEquals(
            IllegalArgumentException::class.java,
            runCatching { AppDestination.Release("trk_abcdefgh") }.exceptionOrNull()?.javaClass,
        )
        assertEquals(
            IllegalArgumentException::class.java,
            runCatching { AppDestination.financeReport("monthly-2024-13") }.exceptionOrNull()?.javaClass,
        )
    }
}
