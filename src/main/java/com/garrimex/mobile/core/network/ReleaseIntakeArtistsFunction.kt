/*
 * Adapts ReleaseIntakeJson.artists into a function that turns a response body string into an
 * IntakeArtistPage.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.releaseintake.IntakeArtistPage
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeJson

private class ReleaseIntakeArtistsFunction(private val json: ReleaseIntakeJson) : (String) -> IntakeArtistPage {
    override fun invoke(value: String): IntakeArtistPage = json.artists(value)
}
