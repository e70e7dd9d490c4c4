package com.garrimex.mobile.core.network

import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp

/**
 * Builds the Android client on the OkHttp engine through createMobileHttpClient.
 */
fun platformHttpClient(): HttpClient = createMobileHttpClient(OkHttp) {
    // Turn off OkHttp's automatic retry so a failed request is never silently resent.
    config { retryOnConnectionFailure(false) }
}
