package com.garrimex.mobile.feature.companion

/**
 * Forwards id unchanged to libraryRelease and returns its CompanionResult without mapping.
 */
suspend fun CompanionApi.callLibraryRelease(
    id: String,
): CompanionResult<ReleaseDetail> = libraryRelease(id)
