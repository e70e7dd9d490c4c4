/*
 * Forwards releaseId and trackId in order to libraryTrack, returning its CompanionResult without
 * mapping.
 */
package com.garrimex.mobile.feature.companion

suspend fun CompanionApi.callLibraryTrack(
    releaseId: String,
    trackId: String,
): CompanionResult<TrackDetail> = libraryTrack(releaseId, trackId)
