/*
 * Forwards id unchanged to markRead and returns its CompanionResult without any mapping.
 */
package com.garrimex.mobile.feature.companion

suspend fun CompanionApi.callMarkRead(
    id: String,
): CompanionResult<Unit> = markRead(id)
