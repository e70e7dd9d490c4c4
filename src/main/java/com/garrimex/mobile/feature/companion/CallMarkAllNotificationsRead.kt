package com.garrimex.mobile.feature.companion

/**
 * A null windowDays is passed through as null, not replaced by a default.
 */
suspend fun Phase1Api.callMarkAllNotificationsRead(
    windowDays: Int?,
): Phase1Result<Unit> = markAllNotificationsRead(windowDays)
