package com.garrimex.mobile.feature.companion

/**
 * The caller invoking the lambda decides which Phase1Api runs the update.
 */
internal fun updateProfileCall(request: ProfileUpdateRequest): suspend Phase1Api.() -> Phase1Result<Profile> =
    { updateProfile(request) }
