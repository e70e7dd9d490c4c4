package com.garrimex.mobile.feature.companion

/**
 * Every call invokes profile() again; the result is returned as-is.
 */
suspend fun Phase1Api.callProfile(): Phase1Result<Profile> = profile()
