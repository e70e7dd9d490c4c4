package com.garrimex.mobile.feature.companion

/**
 * Builds the call without sending it; the request runs only when invoked on a Phase1Api.
 */
internal fun teamAccessCall(): suspend Phase1Api.() -> Phase1Result<TeamAccess> = { teamAccess() }
