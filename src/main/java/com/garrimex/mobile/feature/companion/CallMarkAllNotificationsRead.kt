/*
 * Passes windowDays, which may be null, straight to markAllNotificationsRead and returns its
 * result unchanged.
 */
package com.garrimex.mobile.feature.companion

suspend fun CompanionApi.callMarkAllNotificationsRead(
    windowDays: Int?,
): CompanionResult<Unit> = markAllNotificationsRead(windowDays)
