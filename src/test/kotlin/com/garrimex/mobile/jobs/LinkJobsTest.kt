/*
 * Opens screens through links and a notification tap. Web links and app-scheme links are handed to
 * the running activity as VIEW intents. Each screen is confirmed by its text and, where shown, by
 * the backend call behind it. The push test enables notifications, then relaunches with an intent
 * that carries a notification id.
 */
package com.garrimex.mobile.jobs

import android.content.Intent
import com.garrimex.mobile.android.MainActivity
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class Job36DeepLinksTest : JobTest() {
    @Test
    fun linksOpenTheirScreens() = app { app ->
        app.home()
        app.open("https://portal.soundcrew.example/releases/rel_RainySeason")
        app.waitForText("Live on 4 platforms")
        // The web link is turned into a screen through the backend's resolve call.
        app.assertRequested("POST $api/deep-links/resolve -> 200")
        app.open("https://portal.soundcrew.example/mobile/releases/rel_RainySeason/tracks/trk_RainySeason02")
        app.waitForText("Monsoon Road")
        app.waitForText("Credits")
        app.open("garrimex://profile")
        app.waitForText("Log out")
        app.open("garrimex://security")
        app.waitForText("Update password")
        app.open("garrimex://notifications")
        app.waitForText("Mark all as read")
        // A notice's finance link (garrimex://finance/payouts/...) opens the earnings and their payouts.
        app.click("Withdrawal paid")
        app.waitForText("Payout history")
        app.waitForText("Payout WD-1205")
        app.open("garrimex://intakes/din_3f6c2a9e-8b1d-4c57-9e2a-6d0b7f41c8a5")
        app.waitForText("GMX-2026-00042")
        // The intake detail is fetched by the id carried in the link.
        app.assertRequested("GET $api/distribution/intakes/din_3f6c2a9e-8b1d-4c57-9e2a-6d0b7f41c8a5 -> 200")
        // Growth links are resolved by the backend first.
        app.open("https://portal.soundcrew.example/chat/cht_Finance00001")
        app.waitForText("It was paid on 7 November")
        app.open("garrimex://promotion/fan_GoldenHour")
        app.waitForRequest("GET $api/promotion/fan_GoldenHour -> 200")
        app.waitForText("Open live page")
    }
}

class Job37PushTest : JobTest() {
    @Test
    fun consentRegistersThisInstallationAndATapOpensTheInbox() = app { app ->
        app.home()
        app.enablePush()
        // A notification tap arrives as a fresh launch of MainActivity carrying the
        // notification_id extra; launch tears down the running activity first.
        val tap = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("notification_id", "ntf_Statement11")
        app.launch(tap)
        app.waitForText("November statement published")
    }
}
