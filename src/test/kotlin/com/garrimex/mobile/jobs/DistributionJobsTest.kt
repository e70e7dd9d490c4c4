/*
 * End-to-end jobs for the distribution draft editor. restoreDraft puts each test straight onto a
 * chosen editor screen by recreating the activity with a saved navigation history. The tests then
 * step through setup, track editing with a master upload, rights, destinations and submission, or
 * through cropping and uploading a cover, waiting for each backend call before the next step.
 * Screen ids such as "RS3" are passed as they stand.
 */
package com.garrimex.mobile.jobs

import com.garrimex.mobile.app.AppDestination
import com.garrimex.mobile.app.AppNavigationHistory
import com.garrimex.mobile.testing.AppHarness
import org.junit.Test

/**
 * The dashboard and catalog are read-only and offer no way into the draft editor, so Android brings it back as
 * it does after the process was ended: the activity's saved history ends on the draft's screen.
 */
private fun AppHarness.restoreDraft(draftId: String, screenId: String) {
    // recreate lets the test fill the saved-state Bundle before the activity is built again.
    recreate { saved ->
        val history = AppNavigationHistory.home().seedDeepLink(AppDestination.distribution(draftId, screenId))
        // encode() gives a list of strings; it is copied into an ArrayList because
        // putStringArrayList takes an ArrayList.
        saved.putStringArrayList("app_navigation_history", ArrayList(history.encode()))
    }
}

class Job30DistributionDraftTest : JobTest() {
    /**
     * Base path of the draft shared by this job's request checks.
     */
    private val draft = "$api/distribution/release-drafts/drf_BluePagoda2026"

    @Test
    fun editTheDraftAndSubmitItForReview() = app { app ->
        app.home()
        // The releases the creator shares rights in.
        app.restoreDraft("drf_BluePagoda2026", "RR3")
        app.waitForText("Yangon Blues")
        app.waitForText("Rights participant")
        app.assertRequested("GET $api/distribution/related-releases -> 200")
        // Restoring again jumps to another screen of the same draft without any in-app navigation.
        app.restoreDraft("drf_BluePagoda2026", "RS3")
        app.waitForText("Blue Pagoda · Nandar Hlaing")
        app.click("Save and continue", exact = true)
        app.waitForRequest("PATCH $draft/setup -> 200")
        app.waitForText("Frame your artwork")

        app.restoreDraft("drf_BluePagoda2026", "TW1")
        app.click("Add track", exact = true)
        // A newly added track first appears as "Untitled track".
        app.click("Untitled track")
        app.type(0, "Paper Boats")
        app.click("Save track", exact = true)
        app.waitForRequest("PATCH $draft/tracks/")
        app.click("Choose master audio", exact = true)
        // The picked master is 4096 bytes of a repeating pattern with the WAV MIME type.
        app.pickFile("paper-boats.wav", "audio/wav", ByteArray(4096) { (it % 251).toByte() })
        // The upload is matched by the /uploads/ path, which does not start with $api.
        app.waitForRequest("PUT /uploads/")
        app.waitForText("Master uploaded")
        app.click("Done", exact = true)
        app.waitForText("Work Queue")
        app.click("Paper Boats")
        app.click("Delete track", exact = true)
        // last = true confirms in the dialog rather than clicking the earlier Delete track button.
        app.click("Delete", exact = true, last = true)
        app.waitForRequest("DELETE $draft/tracks/")
        app.waitForText("Work Queue")

        app.click("Continue", exact = true)
        app.waitForText("Vocalists")
        // Scrolls until the Save rights button can be reached.
        app.scroll()
        app.click("Save rights", exact = true)
        // Rights are saved for the draft's seeded track dtr_BluePagoda01, since the added track
        // was deleted.
        app.waitForRequest("PUT $draft/tracks/dtr_BluePagoda01/rights -> 200")
        app.waitForText("Revenue destinations")
        app.waitForText("Spotify")
        // Toggles the first destination before saving.
        app.toggle(0)
        app.click("Save destinations", exact = true)
        app.waitForRequest("PUT $draft/destinations -> 200")
        app.waitForText("No blockers")
        app.click("Submit for review", exact = true)
        app.click("Confirm submission", exact = true)
        // The submit request must succeed before the editor closes.
        app.waitForRequest("POST $draft/submit -> 200")
        // The accepted submission closes the editor.
        app.waitForText("Golden Hour")
    }
}

class Job31CoverArtworkTest : JobTest() {
    @Test
    fun pickCropAndUploadTheCover() = app { app ->
        app.home()
        app.restoreDraft("drf_FullMoon2027", "RC2")
        app.waitForText("Frame your artwork")
        // With no image chosen yet, this click leads to the file pick that follows.
        app.click("Use this crop", exact = true)
        app.pickFile("full-moon.png", "image/png", png())
        app.waitForText("Your selected artwork is ready to crop")
        // Rotates the picked image before the crop is confirmed.
        app.click("Rotate 90°", exact = true)
        app.click("Use this crop", exact = true)
        app.waitForRequest("PUT /uploads/")
        // After the bytes are uploaded, the upload intent, whose id starts with upl_, is posted to
        // the draft.
        app.waitForRequest("POST $api/distribution/release-drafts/drf_FullMoon2027/upload-intents/upl_")
        // A finalized cover moves the editor on to the tracks.
        app.waitForText("Work Queue")
    }
}
