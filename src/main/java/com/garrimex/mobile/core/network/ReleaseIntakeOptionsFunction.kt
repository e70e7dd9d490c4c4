/*
 * Adapts ReleaseIntakeJson.options into a function that turns a response body string into
 * IntakeOptions.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.releaseintake.IntakeOptions
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeJson

private class ReleaseIntakeOptionsFunction(private val json: ReleaseIntakeJson) : (String) -> IntakeOptions {
    override fun invoke(value: String): IntakeOptions = json.options(value)
}
