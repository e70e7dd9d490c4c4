/*
 * Walks the seven-step release wizard from the Releases tab, leaves mid-way with a draft saved on
 * the device, resumes it and submits. Each step's "name · n/7" heading is awaited before any
 * input, because type and toggle count fields and switches on the current screen only. A second
 * test checks that opening the Releases tab requests the submitted intakes.
 */
package com.garrimex.mobile.jobs

import org.junit.Test

class Job28ReleaseIntakeTest : JobTest() {
    @Test
    fun fillEveryStepSignAndSubmit() = app { app ->
        app.home()
        app.click("Releases tab", exact = true)
        app.click("New release", exact = true)
        app.click("Start a release", exact = true)
        app.waitForText("Supplier · 1/7")
        app.click("Continue", exact = true)
        app.waitForText("Release · 2/7")
        app.type(0, "Golden Hour")
        // Leave with the draft saved on the device, then pick it up again from New release.
        repeat(2) { app.activity.onBackPressedDispatcher.onBackPressed(); app.pump() }
        app.click("Save draft and leave", exact = true)
        app.click("New release", exact = true)
        app.waitForText("Continue your draft")
        check("Leave New release?" !in app.texts()) { "the leave question is still open" }
        app.click("Continue your draft", exact = true)
        app.waitForText("Supplier · 1/7")
        app.click("Continue", exact = true)
        // The title typed before leaving comes back from the saved draft.
        app.waitForText("Golden Hour")
        app.click("Add artist", exact = true)
        app.type(1, "Ko")
        app.click("Ko Zaw, ")
        app.click("Choose a date")
        // Two months after the run day, so the chosen date lies ahead whatever day the test runs.
        app.pickDate(java.time.LocalDate.now().plusMonths(2))
        app.click("Continue", exact = true)
        app.waitForText("Tracks · 3/7")
        app.click("Use primary artist")
        app.type(2, "Ko Zaw")
        app.click("Choose a genre")
        app.click("Pop", exact = true, last = true)
        app.click("Continue", exact = true)
        app.waitForText("Distribution · 4/7")
        app.click("All Platforms")
        app.toggle(0)
        app.click("Continue", exact = true)
        app.waitForText("Revenue · 5/7")
        app.click("Custom allocation")
        // forEachIndexed feeds each value to fields 0 to 5 in order: two rows of name, role and
        // share, whose shares 60 and 40 sum to 100.
        listOf("Nandar Hlaing", "Artist", "60", "Ko Zaw", "Composer", "40").forEachIndexed(app::type)
        app.click("Continue", exact = true)
        app.waitForText("Agreement · 6/7")
        (0..3).forEach(app::toggle)
        app.drag("Draw inside the signature box", 0.1f to 0.7f, 0.3f to 0.2f, 0.5f to 0.8f, 0.9f to 0.3f)
        app.click("Continue", exact = true)
        app.waitForText("Review · 7/7")
        app.click("Submit release", exact = true)
        app.waitForRequest("POST $api/distribution/intakes -> 201")
        app.waitForText("Release submitted")
        app.waitForText("GMX-")
    }
}

class Job29SubmittedIntakesTest : JobTest() {
    @Test
    fun submittedIntakesLoad() = app { app ->
        app.home()
        app.click("Releases tab", exact = true)
        // No status in the prefix, so any answer to the list request passes.
        app.waitForRequest("GET $api/distribution/intakes")
    }
}
