package com.garrimex.mobile.feature.companion

/**
 * Forwards id unchanged to markRead; errors are neither caught nor retried here.
 */
suspend fun Phase1Api.callMarkRead(
    id: String,
): Phase1Result<Unit> = markRead(id)
