package com.garrimex.mobile.feature.companion

/**
 * Argument order matters: releaseId goes first, then trackId, matching libraryTrack.
 */
suspend fun Phase1Api.callLibraryTrack(
    releaseId: String,
    trackId: String,
): Phase1Result<TrackDetail> = libraryTrack(releaseId, trackId)
