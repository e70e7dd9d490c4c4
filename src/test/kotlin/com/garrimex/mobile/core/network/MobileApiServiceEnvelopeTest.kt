/*
 * Checks how MobileApiService decodes data-plus-meta envelopes through a transport that returns
 * one fixed response. A valid envelope decodes, while an extra meta key, a non-UUID request id, a
 * quoted boolean, or a sign-in answered with 200 instead of 201 all become AppError.Unexpected.
 */
package com.garrimex.mobile.core.network

import io.ktor.http.HttpMethod
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test

class MobileApiServiceEnvelopeTest {
    private val requestId = "00000000-0000-4000-8000-000000000002"
    private val creator = """{"id":"crt_1","display_name":"Aye","email":"aye@example.com","locale":"en","tier":"member","terms_required":false}"""

    /**
     * Returns the same response whatever the method, path, body or token.
     */
    private class FixedTransport(private val response: RawResponse) : MobileHttpTransport {
        override suspend fun execute(method: HttpMethod, path: String, body: String?, accessToken: String?) = response
    }

    private fun service(status: Int, body: String, headers: Map<String, List<String>> = emptyMap()) =
        MobileApiService(FixedTransport(RawResponse(status, body, headers)))

    /**
     * fail throws AssertionError, not ApiFailure, so it escapes the catch. error("unreachable")
     * only gives the try block a value of the right type.
     */
    private fun failureOf(block: suspend () -> Unit): AppError = runBlocking {
        try {
            block()
            fail("Expected an ApiFailure")
            error("unreachable")
        } catch (failure: ApiFailure) {
            failure.error
        }
    }

    @Test
    fun aValidEnvelopeDecodes() = runBlocking {
        val me = service(200, """{"data":$creator,"meta":{"request_id":"$requestId"}}""").me("token")
        assertEquals("crt_1", me.id)
    }

    @Test
    fun anUnknownMetaKeyIsUnexpected() {
        val error = failureOf {
            // A single unknown key in meta is enough to reject the whole response.
            service(200, """{"data":$creator,"meta":{"request_id":"$requestId","extra":1}}""").me("token")
        }
        assertEquals(AppError.Unexpected(null), error)
    }

    @Test
    fun aRequestIdThatIsNotAUuidIsUnexpected() {
        val headerId = "00000000-0000-4000-8000-000000000003"
        val error = failureOf {
            // The body id is not a UUID, so the error carries the X-Request-ID header value
            // instead.
            service(200, """{"data":$creator,"meta":{"request_id":"r-1"}}""", mapOf("X-Request-ID" to listOf(headerId))).me("token")
        }
        assertEquals(AppError.Unexpected(headerId), error)
    }

    @Test
    fun aQuotedBooleanIsRejected() {
        val quoted = creator.replace("\"terms_required\":false", "\"terms_required\":\"false\"")
        val error = failureOf { service(200, """{"data":$quoted,"meta":{"request_id":"$requestId"}}""").me("token") }
        assertEquals(AppError.Unexpected(null), error)
    }

    @Test
    fun signInAcceptsOnly201() {
        val session = """{"access_token":"ma_a.b","refresh_token":"mr_a.b","access_expires_at":"2030-01-01T00:00:00Z",
            "refresh_expires_at":"2030-01-02T00:00:00Z","absolute_expires_at":"2030-01-03T00:00:00Z","creator":$creator}"""
        val error = failureOf {
            // The session body is otherwise valid; only the 200 status makes this call fail.
            service(200, """{"data":$session,"meta":{"request_id":"$requestId"}}""").signIn("aye@example.com", "password1")
        }
        assertEquals(AppError.Unexpected(null), error)
    }
}
