/*
 * Hands the NotificationReadAllRequest unchanged to markInboxRead and returns its CompanionResult
 * directly.
 */
package com.garrimex.mobile.feature.companion

suspend fun CompanionApi.callMarkInboxRead(
    request: NotificationReadAllRequest,
): CompanionResult<Unit> = markInboxRead(request)
