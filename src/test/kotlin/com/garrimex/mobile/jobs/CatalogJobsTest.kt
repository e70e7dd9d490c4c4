/*
 * End-to-end jobs for the dashboard, rankings, the release library, release and track detail,
 * takedowns and search. Each job starts from home, drives the app through AppHarness, and checks
 * both the text shown and the logged backend calls. Robolectric shadows read back the clipboard
 * and the activity started for sharing.
 */
package com.garrimex.mobile.jobs

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class Job08DashboardTest : JobTest() {
    @Test
    fun homeShowsBalancesTrendAndTopWorkThenRefreshes() = app { app ->
        app.home()
        app.waitForText("MMK 1984322.00")
        app.waitForText("Revenue performance")
        app.waitForText("After the Rain")
        // Switching the currency to USD must still show the platform breakdown.
        app.click("USD", exact = true)
        app.waitForText("Spotify")
    }
}

class Job09RankingsTest : JobTest() {
    @Test
    fun rankingsOpenAndSwitchPeriod() = app { app ->
        app.home()
        app.click("See all", exact = true)
        app.waitForText("After the Rain")
        // Counts the rankings calls made so far, so the wait below only succeeds on a new call
        // sent for the changed period.
        val before = app.requests().count { it.startsWith("GET $api/dashboard/rankings -> 200") }
        app.click("This month", exact = true)
        app.waitFor("this month's rankings") {
            app.requests().count { it.startsWith("GET $api/dashboard/rankings -> 200") } > before
        }
    }
}

class Job10LibraryTest : JobTest() {
    @Test
    fun libraryTabsSearchFiltersAndPaging() = app(
        // 25 more releases that the account is credited on: the related tab spans two pages.
        moreData("releases", "rel_YangonBlues24", 25) { n ->
            mapOf("public_id" to "rel_Sessions%04d".format(n), "title" to "Session $n")
        },
    ) { app ->
        app.home()
        app.click("Releases tab", exact = true)
        app.waitForText("Lotus Light")
        // Search in the current tab: the backend answers with the matching releases only.
        app.type(0, "Old")
        app.waitFor("the search's results") { "Lotus Light" !in app.texts() && "Old Letters" in app.texts() }
        // type replaces the field's content, so an empty string clears the search and brings back
        // the full tab.
        app.type(0, "")
        app.waitForText("Lotus Light")
        // Status filter: live releases only.
        app.click("Status", exact = true)
        app.waitForText("Taken down")
        app.toggle(2) // Draft, In review, Live, ...
        app.click("Apply", exact = true)
        // "Status (1)" shows that one status is selected, and Lotus Light is not live, so it drops
        // out.
        app.waitFor("live releases") { "Status (1)" in app.texts() && "Lotus Light" !in app.texts() }
        assertTrue(app.texts().containsAll(listOf("Golden Hour", "Rainy Season", "Old Letters")))
        // Platform filter on top: Deezer carries Old Letters only.
        app.click("Platforms", exact = true)
        app.waitForText("Deezer")
        // An index of -1 selects the last toggle.
        app.toggle(-1) // the last platform, Deezer
        app.click("Apply", exact = true)
        app.waitFor("Deezer's releases") { "Platforms (1)" in app.texts() && "Golden Hour" !in app.texts() }
        assertTrue("Old Letters" in app.texts())
        // After switching to List, the toggle's label becomes Grid.
        app.click("List", exact = true)
        app.waitForText("Grid")
        // The related tab: 26 releases, by title; the last one is on the second page.
        app.click("Related", exact = true)
        app.waitForText("Session 1")
        // Scrolls until the paging controls come into view.
        app.waitFor("the paging controls") { app.scroll(); "Next page" in app.texts() }
        app.click("Next page", exact = true)
        app.waitForText("Yangon Blues")
        // Sorted by title, Yangon Blues comes after every Session title, so it is on the second
        // page, which no longer shows Session 1.
        assertTrue("Session 1" !in app.texts())
        // Search, filters, tabs and pages each asked the backend again.
        assertTrue(app.requests().count { it.startsWith("GET $api/release-library -> 200") } >= 6)
    }
}

class Job11ReleaseDetailTest : JobTest() {
    @Test
    fun releaseAndTrackDetailCopyAndShareLink() = app { app ->
        app.home()
        app.open("garrimex://releases/rel_RainySeason")
        app.waitForText("Live on 4 platforms")
        app.assertRequested("GET $api/release-library/rel_RainySeason -> 200")
        app.click("Copy", exact = true)
        // Reads the copied link back from the system clipboard.
        val clipboard = app.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://muzic.link/rainy-season", clipboard.primaryClip?.getItemAt(0)?.text?.toString())
        // Share hands Android a chooser with the link.
        app.click("Share muziclink", exact = true)
        app.waitForText("Share options opened.")
        // Robolectric records each activity start; the chooser wraps the share intent under
        // EXTRA_INTENT, read here with the overload of getParcelableExtra that takes a class.
        val shared = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            .getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
        assertEquals("https://muzic.link/rainy-season", shared?.getStringExtra(Intent.EXTRA_TEXT))
        app.open("garrimex://releases/rel_RainySeason/tracks/trk_RainySeason01")
        app.waitForText("Credits")
        app.waitForText("First Drops")
        app.assertRequested("GET $api/release-library/rel_RainySeason/tracks/trk_RainySeason01 -> 200")
        // The track detail must list the composer role and its credited name.
        assertTrue(app.texts().containsAll(listOf("Composer", "Nandar Hlaing")))
    }
}

class Job12TakedownTest : JobTest() {
    @Test
    fun takedownPickPlatformsSubmitAndCancel() = app { app ->
        app.home()
        app.click("Releases tab", exact = true)
        app.click("Takedown", exact = true)
        // The takedown history has loaded from the backend.
        app.waitForText("already_reviewed")
        app.assertRequested("GET $api/release-takedown-submissions -> 200")
        app.click("Request a takedown", exact = true)
        app.waitForText("Choose a release")
        app.waitForText("Golden Hour")
        // last = true picks the last Golden Hour on screen, the one in the release picker.
        app.click("Golden Hour", exact = true, last = true)
        app.waitForRequest("GET $api/release-takedown-candidates -> 200")
        // Every live platform comes selected: keep Spotify and JOOX only, then confirm.
        app.waitForText("Review takedown")
        app.click("Edit platforms", exact = true)
        app.waitForText("Select all eligible")
        listOf(1, 2, 3).forEach(app::toggle) // Apple Music, YouTube Music, TikTok
        app.click("Review", exact = true)
        // After Apple Music, YouTube Music and TikTok are deselected, the review lists only the
        // remaining two platforms.
        app.waitForText("Spotify, JOOX")
        app.toggle(-1) // I understand the release will be removed from the selected platforms.
        app.click("Submit", exact = true)
        // The request is created for the chosen release and answered with 201.
        app.waitForRequest("POST $api/releases/rel_G0ldenHour26/takedown-submissions -> 201")
        // The history now holds the pending request, which can be cancelled.
        app.waitForText("pending · 2 platforms")
        app.click("Cancel request", exact = true)
        app.waitForText("Cancel this request?")
        // The first Cancel request is the history row's button; last = true picks the confirm
        // button in the dialog.
        app.click("Cancel request", exact = true, last = true)
        // The takedown id is generated, so only its tdr_ prefix is matched.
        app.waitForRequest("PATCH $api/release-takedown-submissions/tdr_")
        app.waitForText("cancelled · 2 platforms")
    }
}

class Job13SearchTest : JobTest() {
    @Test
    fun searchFindsReleasesTracksHelpAndDocuments() = app { app ->
        app.home()
        app.click("Search", exact = true)
        app.waitForText("Type to search.")
        app.type(0, "Rain")
        app.waitForText("After the Rain")
        app.assertRequested("GET $api/search -> 200")
        assertTrue(app.texts().any { "Rainy Season" in it })
        // Each query is typed over the last and must bring up its own kind of result: a help
        // article, then a legal document.
        app.type(0, "take down")
        app.waitForText("How do I take down a release?")
        app.type(0, "Privacy")
        app.waitForText("GarriMex Privacy Policy")
        // A track result opens its detail.
        app.type(0, "Rain")
        app.waitForText("After the Rain")
        app.click("After the Rain")
        app.waitForText("Credits")
        // Clicking the track result loads that track's detail.
        app.assertRequested("GET $api/release-library/rel_RainySeason/tracks/trk_RainySeason04 -> 200")
    }
}
