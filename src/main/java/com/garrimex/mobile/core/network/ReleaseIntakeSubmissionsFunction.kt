/*
 * Adapts ReleaseIntakeJson.submissions into a function that turns a response body string into an
 * IntakeSubmissionPage.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionPage
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeJson

private class ReleaseIntakeSubmissionsFunction(private val json: ReleaseIntakeJson) : (String) -> IntakeSubmissionPage {
    override fun invoke(value: String): IntakeSubmissionPage = json.submissions(value)
}
