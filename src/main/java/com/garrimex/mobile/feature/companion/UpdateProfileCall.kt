package com.garrimex.mobile.feature.companion

/**
 * The caller invoking the lambda decides which CompanionApi runs the update.
 */
internal fun updateProfileCall(request: ProfileUpdateRequest): suspend CompanionApi.() -> CompanionResult<Profile> =
    { updateProfile(request) }
