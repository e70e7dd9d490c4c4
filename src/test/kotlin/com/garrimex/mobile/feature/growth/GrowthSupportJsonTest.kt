/*
 * Tests how GrowthSupportJson decodes promotion reports, chat thread pages and deep links, and
 * also tests the helpers suppressedCount and validPromotionUrl. The `report` builder returns a
 * report that passes every check, and each rejection test overrides one argument to break a rule.
 * A test that declares `expected = IllegalArgumentException::class` passes only when
 * decodePromotionReport throws that exception for the changed input. The route tests then pass
 * decoded deep links through GrowthRoute.from.
 */
package com.garrimex.mobile.feature.growth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GrowthSupportJsonTest {
    /**
     * Builds a JSON array with one object per count, in the form date and count, numbering the
     * days upward from `from` and padding each to two digits; days(1, listOf(10, 0, 20)) gives
     * days 01, 02 and 03 with counts 10, 0 and 20.
     */
    private fun days(from: Int, counts: List<Int>) =
        counts.mapIndexed { i, c -> """{"date":"2026-12-${"%02d".format(from + i)}","count":$c}""" }.joinToString(",", "[", "]")

    /**
     * The defaults make a consistent report: visits 10, 0 and 20 sum to a total of 30, the single
     * device entry also counts 30, and the threshold is 10. Because `total` defaults to the sum of
     * `visits`, passing only `total` breaks the match with the days.
     */
    private fun report(
        visits: List<Int> = listOf(10, 0, 20),
        clicks: List<Int> = listOf(0, 10, 0),
        total: Int = visits.sum(),
        devices: String = """[{"device_class":"phone","count":30}]""",
        platforms: String = """[{"label":"Spotify","count":10}]""",
        suppressed: Int = 10,
    ) = """{"data":{"id":"fan_abc123","title":"Blue Pagoda","from":"2026-12-01","to":"2026-12-03","total":$total,
        "click_total":${clicks.sum()},"suppressed_below":$suppressed,"device_classes":$devices,"days":${days(1, visits)},
        "click_days":${days(1, clicks)},"platform_clicks":$platforms,"referrers":[],"countries":[]}}"""

    @Test
    fun aReportWithOneEntryPerDayAndMatchingTotalsIsAccepted() {
        // The default report is accepted, and a day with a count of 0 is allowed.
        val decoded = GrowthSupportJson.decodePromotionReport(report())
        assertEquals(30, decoded.total)
        assertEquals(3, decoded.days.size)
        // The only platform_clicks entry is Spotify, so it becomes topDestination.
        assertEquals("Spotify", decoded.topDestination)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aDailyCountBelowTheThresholdIsRejected() {
        // A day count of 5 is neither 0 nor at least 10, so decoding throws.
        GrowthSupportJson.decodePromotionReport(report(visits = listOf(10, 5, 20)))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aTotalThatIsNotTheSumOfTheDaysIsRejected() {
        // The days still add up to 30, so a total of 31 does not match.
        GrowthSupportJson.decodePromotionReport(report(total = 31))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aHiddenRemainderSmallEnoughToSingleOutVisitorsIsRejected() {
        // 30 visits with 25 shown by device leaves 5 hidden, below the threshold of 10.
        GrowthSupportJson.decodePromotionReport(report(devices = """[{"device_class":"phone","count":25}]"""))
    }

    @Test(expected = IllegalArgumentException::class)
    fun aThresholdOtherThanTenIsRejected() {
        // suppressed_below must be exactly 10.
        GrowthSupportJson.decodePromotionReport(report(suppressed = 5))
    }

    @Test
    fun countsBelowTenAreSuppressed() {
        // A count of 9 is reported as 0, and 10, the first value at the threshold, is kept.
        assertEquals(0, suppressedCount(9))
        assertEquals(10, suppressedCount(10))
    }

    @Test
    fun promotionUrlsMustBeHttpsWithAPathAndNoPort() {
        // Accepted means https with a non-root path. Each rejected URL breaks one rule: plain
        // http, a bare root path, or an explicit port.
        assertTrue(validPromotionUrl("https://link.example.com/blue-pagoda"))
        assertFalse(validPromotionUrl("http://link.example.com/blue-pagoda"))
        assertFalse(validPromotionUrl("https://link.example.com/"))
        assertFalse(validPromotionUrl("https://link.example.com:8443/blue-pagoda"))
    }

    @Test
    fun chatThreadsKeepEveryFieldOfTheWire() {
        // A one-item page whose meta has applied_filters set to null values, which must still
        // decode.
        val page = GrowthSupportJson.decodeChatThreads(
            """{"data":[{"id":"cht_Distrib0001","subject":"Cover","context":"Release draft","unread":true,
            "updated_at":"2026-12-13T02:10:00Z","category":"distribution","status":"waiting","preview":"Thanks",
            "preview_author":"support"}],"meta":{"request_id":"r1","current_page":1,"page_size":50,"has_next_page":false,
            "total_pages":1,"sort":"updated_at","total_count":1,"applied_filters":{"category":null,"status":null}}}""",
        )
        val thread = page.items.single()
        assertEquals("Release draft", thread.context)
        assertEquals("distribution", thread.category)
        assertEquals("waiting", thread.status)
        assertEquals("support", thread.previewAuthor)
        // totalCount comes from meta.total_count.
        assertEquals(1, page.page.totalCount)
    }

    @Test
    fun anAvailableDeepLinkMustNameAKnownRoute() {
        // An available link with route chat_thread maps to ChatDetail carrying target_id.
        val resolved = GrowthSupportJson.decodeDeepLink("""{"data":{"status":"available","route":"chat_thread","target_id":"cht_abc123"}}""")
        assertEquals(GrowthRoute.ChatDetail("cht_abc123"), GrowthRoute.from(resolved as DeepLinkResolution.Available))
        assertEquals(
            DeepLinkResolution.Unavailable,
            GrowthSupportJson.decodeDeepLink("""{"data":{"status":"unavailable","route":null,"target_id":null}}"""),
        )
    }

    @Test
    fun aSupportRouteMayCarryNoCase() {
        // The route support_case with a null target still resolves, to Support(null).
        assertEquals(GrowthRoute.Support(null), GrowthRoute.from(DeepLinkResolution.Available("support_case", null)))
    }
}
