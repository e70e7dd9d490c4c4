package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.Phase1Json
import com.garrimex.mobile.feature.companion.Profile

/**
 * Decodes the string into a Profile through Phase1Json.decodeProfile.
 */
internal class ProfileDecodeFunction(private val json: Phase1Json) : (String) -> Profile {
    override fun invoke(value: String): Profile = json.decodeProfile(value)
}
