package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.Phase1Json
import com.garrimex.mobile.feature.companion.ReleaseDetail

/**
 * Decodes a response body into ReleaseDetail via decodeLibraryRelease.
 */
private class ReleaseDetailDecoder(
    private val phase1Json: Phase1Json,
) : (String) -> ReleaseDetail {
    override fun invoke(body: String): ReleaseDetail =
        phase1Json.decodeLibraryRelease(body)
}
