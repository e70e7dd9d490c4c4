package com.garrimex.mobile.feature.companion

/**
 * Suspends, so it must run in a coroutine; returns the preferences() result as-is.
 */
suspend fun Phase1Api.callPreferences(): Phase1Result<NotificationPreferences> = preferences()
