package com.garrimex.mobile.feature.companion

/**
 * Forwards id unchanged to libraryRelease and returns its Phase1Result without mapping.
 */
suspend fun Phase1Api.callLibraryRelease(
    id: String,
): Phase1Result<ReleaseDetail> = libraryRelease(id)
