package com.garrimex.mobile.feature.companion

/**
 * The request object is forwarded as given; no fields are filled in here.
 */
suspend fun Phase1Api.callMarkInboxRead(
    request: NotificationReadAllRequest,
): Phase1Result<Unit> = markInboxRead(request)
