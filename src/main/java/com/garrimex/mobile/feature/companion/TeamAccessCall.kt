package com.garrimex.mobile.feature.companion

/**
 * Builds the call without sending it; the request runs only when invoked on a CompanionApi.
 */
internal fun teamAccessCall(): suspend CompanionApi.() -> CompanionResult<TeamAccess> = { teamAccess() }
