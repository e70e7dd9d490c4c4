package com.garrimex.mobile.feature.companion

/**
 * releaseId and trackId are captured now and passed unchanged on every invocation.
 */
internal fun trackCall(releaseId: String, trackId: String): suspend Phase1Api.() -> Phase1Result<TrackDetail> =
    { track(releaseId, trackId) }
