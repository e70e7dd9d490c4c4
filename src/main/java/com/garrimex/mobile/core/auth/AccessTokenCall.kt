package com.garrimex.mobile.core.auth

import com.garrimex.mobile.core.model.SessionCredentials

// Runs the authorized call with the access token of the given credentials.
private suspend fun <T> callWithAccessToken(
    credentials: SessionCredentials,
    call: suspend (String) -> T,
): T = call(credentials.accessToken)
