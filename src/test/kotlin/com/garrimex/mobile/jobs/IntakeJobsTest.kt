package com.garrimex.mobile.jobs

import org.junit.Test

class Job28ReleaseIntakeTest : JobTest() {
    @Test
    fun startADraftAndMoveToTheReleaseStep() = app { app ->
        app.home()
        app.click("Releases tab", exact = true)
        app.click("New release", exact = true)
        app.click("Start a release", exact = true)
        app.waitForText("Supplier · 1/7")
        app.click("Continue", exact = true)
        app.waitForText("Release · 2/7")
    }
}

class Job29SubmittedIntakesTest : JobTest() {
    @Test
    fun submittedIntakesLoad() = app { app ->
        app.home()
        app.click("Releases tab", exact = true)
        app.waitForRequest("GET $api/distribution/intakes")
    }
}
