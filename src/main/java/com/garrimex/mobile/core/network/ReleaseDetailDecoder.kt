/*
 * Adapts CompanionJson into a (String) -> ReleaseDetail function that decodes one library release
 * body through decodeLibraryRelease.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.ReleaseDetail

private class ReleaseDetailDecoder(
    private val companionJson: CompanionJson,
) : (String) -> ReleaseDetail {
    override fun invoke(body: String): ReleaseDetail =
        companionJson.decodeLibraryRelease(body)
}
