package com.garrimex.mobile.jobs

import android.content.ClipboardManager
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test

class Job08DashboardTest : JobTest() {
    @Test
    fun homeShowsBalancesTrendAndTopWorkThenRefreshes() = app { app ->
        app.home()
        app.waitForText("MMK 1984322.00")
        app.waitForText("Revenue performance")
        app.waitForText("After the Rain")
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
        val before = app.requests().count { it.startsWith("GET $api/dashboard/rankings -> 200") }
        app.click("This month", exact = true)
        app.waitFor("this month's rankings") {
            app.requests().count { it.startsWith("GET $api/dashboard/rankings -> 200") } > before
        }
    }
}

class Job10LibraryTest : JobTest() {
    @Test
    fun libraryTabsAndRelated() = app { app ->
        app.home()
        app.click("Releases tab", exact = true)
        app.waitForText("Lotus Light")
        app.click("Related", exact = true)
        app.waitForText("Yangon Blues")
    }
}

class Job11ReleaseDetailTest : JobTest() {
    @Test
    fun releaseAndTrackDetailAndCopyLink() = app { app ->
        app.home()
        app.open("garrimex://releases/rel_RainySeason")
        app.waitForText("Live on 4 platforms")
        app.click("Copy", exact = true)
        val clipboard = app.activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("https://muzic.link/rainy-season", clipboard.primaryClip?.getItemAt(0)?.text?.toString())
        app.open("garrimex://releases/rel_RainySeason/tracks/trk_RainySeason01")
        app.waitForText("Credits")
    }
}

class Job12TakedownTest : JobTest() {
    @Test
    fun takedownTabListsCandidatesAndHistory() = app { app ->
        app.home()
        app.click("Releases tab", exact = true)
        app.click("Takedown", exact = true)
        app.waitForText("already_reviewed")
        app.click("Request a takedown", exact = true)
        app.waitForText("Choose a release")
        app.waitForText("Golden Hour")
        app.click("Golden Hour", exact = true, last = true)
        app.waitForRequest("GET $api/release-takedown-candidates -> 200")
    }
}

class Job13SearchTest : JobTest() {
    @Test
    fun searchFindsReleases() = app { app ->
        app.home()
        app.click("Releases tab", exact = true)
        app.waitForText("Lotus Light")
        app.type(0, "Rainy")
        app.waitForText("Rainy Season")
        app.pump(1_000)
    }
}
