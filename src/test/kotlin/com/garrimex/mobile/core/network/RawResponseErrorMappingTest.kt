/*
 * Checks RawResponse.toAppError: error codes map to specific AppError values only with the
 * expected status, Retry-After is read whatever its case, validation fields are kept, and request
 * ids must be UUIDs, with the header used as a fallback.
 */
package com.garrimex.mobile.core.network

import org.junit.Assert.assertEquals
import org.junit.Test

class RawResponseErrorMappingTest {
    private val requestId = "00000000-0000-4000-8000-000000000001"

    private fun response(status: Int, code: String, headers: Map<String, List<String>> = emptyMap()) =
        RawResponse(status, """{"error":{"code":"$code","message":"Message","request_id":"$requestId"}}""", headers)

    @Test
    fun invalidCredentialsNeedStatus401() {
        assertEquals(AppError.InvalidCredentials, response(401, "invalid_credentials").toAppError())
        // The same code under 403 is not trusted and becomes Unexpected with the body's request
        // id.
        assertEquals(AppError.Unexpected(requestId), response(403, "invalid_credentials").toAppError())
    }

    @Test
    fun aReplayedRefreshIsAnExpiredSession() {
        assertEquals(AppError.SessionExpired, response(401, "refresh_replayed").toAppError())
    }

    @Test
    fun rateLimitsCarryAPositiveRetryAfter() {
        // The header is matched whatever its case, and a zero Retry-After becomes null rather than
        // 0.
        val limited = response(429, "rate_limited", mapOf("retry-after" to listOf("120"))).toAppError()
        assertEquals(AppError.RateLimited(120, requestId), limited)
        val zero = response(429, "rate_limited", mapOf("Retry-After" to listOf("0"))).toAppError()
        assertEquals(AppError.RateLimited(null, requestId), zero)
    }

    @Test
    fun validationFailuresKeepTheirFields() {
        val body = """{"error":{"code":"validation_failed","message":"Check","request_id":"$requestId","fields":{"email":["Enter an email."]}}}"""
        assertEquals(
            AppError.Validation(mapOf("email" to listOf("Enter an email.")), "Check", requestId),
            RawResponse(422, body, emptyMap()).toAppError(),
        )
    }

    @Test
    fun anUnreadableBodyFallsBackToTheHeaderRequestId() {
        // A non-JSON body has no request id, so the header's id is used, but only when it is a
        // UUID.
        val headerId = "00000000-0000-4000-8000-0000000000ff"
        assertEquals(
            AppError.Unexpected(headerId),
            RawResponse(502, "<html>", mapOf("X-Request-ID" to listOf(headerId))).toAppError(),
        )
        assertEquals(AppError.Unexpected(null), RawResponse(502, "<html>", mapOf("X-Request-ID" to listOf("nope"))).toAppError())
    }

    @Test
    fun aBodyRequestIdThatIsNotAUuidMakesTheErrorUnexpected() {
        // A malformed body request id makes the whole error Unexpected with no id, even though the
        // code is known.
        val body = """{"error":{"code":"not_found","message":"Missing","request_id":"abc"}}"""
        assertEquals(AppError.Unexpected(null), RawResponse(404, body, emptyMap()).toAppError())
    }
}
