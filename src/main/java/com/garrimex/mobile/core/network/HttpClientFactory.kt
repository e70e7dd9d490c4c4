/*
 * Builds a Ktor HttpClient for any engine, applying the caller's engine settings before the shared
 * ones: JSON content negotiation through mobileJson, fixed timeouts, and no automatic redirects.
 */
package com.garrimex.mobile.core.network

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json

private const val CONNECT_TIMEOUT_MILLIS = 15_000L

private const val REQUEST_TIMEOUT_MILLIS = 30_000L

private const val SOCKET_TIMEOUT_MILLIS = 30_000L

fun <T : HttpClientEngineConfig> createMobileHttpClient(
    engineFactory: HttpClientEngineFactory<T>,
    engineConfig: T.() -> Unit = {},
): HttpClient = HttpClient(engineFactory) {
    engine(engineConfig)
    configureSafeMobileClient()
}

private fun <T : HttpClientEngineConfig> HttpClientConfig<T>.configureSafeMobileClient() {
    // Non-2xx responses return normally instead of throwing, so callers must check the status
    // themselves.
    expectSuccess = false
    // A redirect comes back as the response itself rather than being followed.
    followRedirects = false

    install(ContentNegotiation) {
        json(mobileJson)
    }
    install(HttpTimeout) {
        // 30 seconds for the whole request, 15 for connecting, 30 of socket inactivity.
        requestTimeoutMillis = REQUEST_TIMEOUT_MILLIS
        connectTimeoutMillis = CONNECT_TIMEOUT_MILLIS
        socketTimeoutMillis = SOCKET_TIMEOUT_MILLIS
    }
}
