package com.garrimex.mobile.jobs

import com.garrimex.mobile.app.AppDestination
import com.garrimex.mobile.app.AppNavigationHistory
import com.garrimex.mobile.testing.AppHarness
import org.junit.Test

/** The draft editor has no entry on the dashboard (read-only there): Android restores it, as after process death. */
private fun AppHarness.restoreDraft(screenId: String, draftId: String = "drf_FullMoon2027") {
    recreate { saved ->
        val history = AppNavigationHistory.home().seedDeepLink(AppDestination.distribution(draftId, screenId))
        saved.putStringArrayList("app_navigation_history", ArrayList(history.encode()))
    }
}

class Job30DistributionDraftTest : JobTest() {
    @Test
    fun editTheDraftFromSetupToReview() = app { app ->
        app.home()
        app.restoreDraft("RS3")
        app.waitForText("Full Moon Festival")
        println("SCREEN setup: " + app.texts())
        app.click("Save and continue", exact = true)
        app.waitForRequest("PATCH $api/distribution/release-drafts/drf_FullMoon2027/setup")
        app.pump(1000)
        println("SCREEN cover: " + app.texts())
        app.restoreDraft("TW1")
        app.waitForText("Lanterns")
        println("SCREEN tracks: " + app.texts())
        app.click("Add track", exact = true)
        app.waitForText("Untitled track")
        app.click("Untitled track")
        app.pump(1000)
        println("SCREEN editor: " + app.texts())
        app.type(0, "Paper Boats")
        app.pump(300)
        println("SCREEN typed: " + app.texts())
    }
}
