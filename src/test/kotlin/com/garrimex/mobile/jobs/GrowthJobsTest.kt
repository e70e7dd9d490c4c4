/*
 * Drives the promotion, messages, support and connected-platform screens from a signed-in home.
 * Actions that leave the app are read from the application shadow's queue of started activities.
 * Clipboard and downloads are read through their system services. Where the backend makes a new
 * id, the tests match requests with patterns that exclude the seeded id, so a match proves a new
 * record was made.
 */
package com.garrimex.mobile.jobs

import android.app.DownloadManager
import android.content.ClipboardManager
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class Job32PromotionTest : JobTest() {
    @Test
    fun musicLinkLibraryDetailAndAnalytics() = app { app ->
        app.home()
        app.open("garrimex://promotion")
        app.waitForText("Yangon Blues")
        app.click("Mine", exact = true)
        // The "Mine" filter must remove a link that belongs to someone else while the list stays
        // loaded.
        app.waitFor("the owner's links only") { "Yangon Blues" !in app.texts() }
        app.click("Filters", exact = true)
        app.click("Active", exact = true)
        app.click("Apply", exact = true)
        // Both halves are needed: one label must be gone and the other kept, so the wait can't
        // pass on an empty or unfiltered list.
        app.waitFor("the active links only") { "Old Letters" !in app.texts() && "Golden Hour" in app.texts() }
        app.click("Golden Hour", exact = true)
        app.waitForText("Copy link")
        app.click("Copy link", exact = true)
        val clipboard = app.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("https://muzic.link/golden-hour", clipboard.primaryClip?.getItemAt(0)?.text?.toString())
        // Share and the live page leave the app: Android is handed a chooser of apps and a link to open.
        val android = shadowOf(RuntimeEnvironment.getApplication())
        app.click("Share", exact = true)
        // Share starts a chooser whose EXTRA_INTENT carries the actual share; nextStartedActivity
        // removes it from the queue, so the next read sees the live page's intent.
        val shared = android.nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)
        assertEquals("https://muzic.link/golden-hour", shared?.getStringExtra(Intent.EXTRA_TEXT))
        app.click("Open live page", exact = true)
        assertEquals("https://muzic.link/golden-hour", android.nextStartedActivity.dataString)
        app.click("White theme", exact = true)
        app.waitForRequest("PATCH $api/promotion/fan_GoldenHour/style -> 200")
        app.click("Custom color", exact = true)
        app.click("Save color", exact = true)
        // Exactly two style PATCHes: one from the theme tap and one from saving the custom color.
        app.waitFor("a second style change") { app.requests().count { it.startsWith("PATCH $api/promotion/fan_GoldenHour/style -> 200") } == 2 }
        app.click("View analytics", exact = true)
        // The backend answers only a from-to range of 1 to 90 days, and the report names the range it was asked for.
        app.waitForRequest("GET $api/promotion/fan_GoldenHour/report -> 200")
        app.waitForText("Last 30 days")
    }
}

class Job33MessagesTest : JobTest() {
    @Test
    fun filterReadOlderMessagesDownloadAndReplyWithAnAttachment() = app { app ->
        app.home()
        app.open("garrimex://chat")
        app.waitForText("Blue Pagoda cover artwork")
        app.click("All categories", exact = true)
        // last = true takes the last "Studio" node, the option in the menu above the screen, not
        // an earlier one.
        app.click("Studio", exact = true, last = true)
        app.click("Apply filters", exact = true)
        app.waitFor("the studio conversations only") {
            "Golden Hour vocal sessions" in app.texts() && "Blue Pagoda cover artwork" !in app.texts()
        }
        app.click("Golden Hour vocal sessions", exact = true)
        app.waitForText("All sessions are booked")
        // The newest 50 of 54 messages come first; older ones on request.
        app.click("Load older messages", exact = true)
        app.waitForText("Can I book Studio A")
        // Two message GETs: the first page on opening and the older page on request.
        assertEquals(2, app.requests().count { it.startsWith("GET $api/chat/cht_Studio00001/messages -> 200") })
        app.activity.onBackPressedDispatcher.onBackPressed()
        // Back on the list, the count shows the category filter survived the visit.
        app.waitForText("1 conversation")
        // The applied category now labels the filter control, so tapping it reopens the choices.
        app.click("Studio", exact = true)
        app.click("Reset filters", exact = true)
        app.click("Apply filters", exact = true)
        app.waitForText("Blue Pagoda cover artwork")
        app.click("Blue Pagoda cover artwork", exact = true)
        // Opening an unread thread sends its read receipt; the creator's message that support has read shows Seen.
        app.waitForRequest("POST $api/chat/cht_Distrib0001/read -> 200")
        app.waitForRequest("GET $api/chat/cht_Distrib0001/attachments/att_CoverNote001/preview -> 200")
        app.waitForText("cover-feedback.png preview")
        app.waitForText("10:05 \u00b7 Seen")
        app.click("artwork-guide.pdf", exact = true)
        app.waitForRequest("POST $api/chat/cht_Distrib0001/attachments/att_ArtGuide0001/download-grants -> 201")
        val downloads = shadowOf(app.activity.getSystemService(DownloadManager::class.java))
        // Exactly one request handed to Android: the attachment's download.
        app.waitFor("the attachment's download") { downloads.requestCount == 1 }
        app.type(0, "Here is the revised cover.")
        app.click("Attach image or file", exact = true)
        // png() builds a real 16x16 PNG; pickFile answers the open picker with a content Uri
        // serving its name, type, size and bytes.
        app.pickFile("cover-v2.png", "image/png", png())
        app.waitForText("cover-v2.png")
        app.click("Send reply", exact = true)
        app.waitForRequest("POST $api/chat/cht_Distrib0001/replies -> 201")
        // The backend kept the file with the reply: the thread shows the new attachment's preview.
        val preview = Regex("GET $api/chat/cht_Distrib0001/attachments/att_(?!CoverNote001)[^/]+/preview -> 200")
        app.waitFor("the reply's attachment") { app.requests().any { it.matches(preview) } }
    }
}

class Job34SupportCaseTest : JobTest() {
    @Test
    fun openACaseViewItAndReply() = app { app ->
        app.home()
        app.open("garrimex://support/cases/new")
        app.click("Choose a category", exact = true)
        app.click("Platform rates", exact = true)
        app.type(0, "JOOX rate for Myanmar")
        app.type(1, "The JOOX rate for Myanmar looks lower than last month.")
        // last = true takes the final matching node, as the label can show more than once on this
        // screen.
        app.click("Create support request", exact = true, last = true)
        app.waitForRequest("POST $api/support/cases -> 201")
        // The new case opens: its number, topic and first message come from the backend.
        val case = "sup_(?!Case000001)[^/ ]+"
        app.waitFor("the new case") { app.requests().any { it.matches(Regex("GET $api/support/cases/$case -> 200")) } }
        app.waitForText("Platform rates · Opened")
        app.waitForText("The JOOX rate for Myanmar looks lower than last month.")
        app.type(0, "It is the per-stream rate in MMK.")
        app.click("Send reply", exact = true)
        // The reply must go to that same new case, matched by the same pattern.
        app.waitFor("the reply") { app.requests().any { it.matches(Regex("POST $api/support/cases/$case/replies -> 201")) } }
    }
}

class Job35PlatformsTest : JobTest() {
    @Test
    fun connectedPlatformHealthAndRatesByTerritory() = app { app ->
        app.home()
        app.open("garrimex://connected-platforms")
        app.waitForText("Status unknown")
        // A platform that needs attention offers a repair: a support request about it, filled in.
        app.click("Repair", exact = true)
        // The repair opens a support request already filled in for the platform that needs
        // attention.
        app.waitForText("YouTube Music connection needs attention")
        app.open("garrimex://platform-rates")
        app.waitForText("4.2–9.45 MMK per_stream")
        // Rates refresh from the two typed filters without an Apply tap.
        app.type(0, "TH")
        app.type(1, "USD")
        app.waitForText("Spotify · TH/USD")
        app.waitForText("0.0025–0.0050 USD per_stream")
    }
}
