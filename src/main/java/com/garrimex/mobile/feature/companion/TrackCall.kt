/*
 * Packages a track fetch by release and track ID as a suspend lambda that makes no request until
 * it is invoked.
 */
package com.garrimex.mobile.feature.companion

internal fun trackCall(releaseId: String, trackId: String): suspend CompanionApi.() -> CompanionResult<TrackDetail> =
    { track(releaseId, trackId) }
