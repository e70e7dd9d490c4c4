package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.Profile

/**
 * Decodes the string into a Profile through CompanionJson.decodeProfile.
 */
internal class ProfileDecodeFunction(private val json: CompanionJson) : (String) -> Profile {
    override fun invoke(value: String): Profile = json.decodeProfile(value)
}
