/*
 * Maps a non-success RawResponse to a single AppError in two passes. The first pass reads only
 * error.code from a loose JSON tree. The second decodes the whole body with the strict mobileJson
 * settings into a DTO chosen by that code. Each mapper then checks that the HTTP status matches
 * what the code expects. Any decoding, require or state failure collapses to AppError.Unexpected,
 * carrying the X-Request-ID header value only when it is a well-formed UUID.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.ApiErrorEnvelope
import com.garrimex.mobile.core.model.TermsRequiredErrorEnvelopeDto
import com.garrimex.mobile.core.model.TermsVersionChangedErrorEnvelopeDto
import com.garrimex.mobile.core.model.ValidationErrorEnvelopeDto
import com.garrimex.mobile.core.model.toDomain
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Conservative JSON configuration for API boundary models.
 * Unknown backend fields are rejected rather than ignored.
 */
val mobileJson: Json = Json {
    // With unknown keys rejected, any extra field in an error body makes decoding throw, which
    // toAppError turns into AppError.Unexpected.
    ignoreUnknownKeys = false
    explicitNulls = true
    encodeDefaults = true
    isLenient = false
    coerceInputValues = false
    prettyPrint = false
    allowSpecialFloatingPointValues = false
    allowStructuredMapKeys = false
    useArrayPolymorphism = false
}

/**
 * Converts a non-success response into one top-level [AppError].
 *
 * Malformed or oversized response shapes are treated as API-contract drift instead of being accepted.
 */
fun RawResponse.toAppError(json: Json = mobileJson): AppError {
    val requestId = validRequestIdOrNull(header("X-Request-ID"))
    val code =
        try {
            // SerializationException from bad JSON is an IllegalArgumentException, and so is the
            // failure of jsonObject or jsonPrimitive on the wrong element kind, so this one catch
            // covers a non-object body, a non-object error or a structured code.
            json.parseToJsonElement(body).jsonObject["error"]?.jsonObject?.get("code")?.jsonPrimitive?.contentOrNull
        } catch (_: IllegalArgumentException) {
            null
        } ?: return AppError.Unexpected(requestId)
    // Only the three listed exception types are absorbed; anything else, including coroutine
    // cancellation, is rethrown.
    return runCatching {
        when (code) {
            "validation_failed" -> mapValidationError(json)
            "terms_required" -> mapTermsRequiredError(json)
            "terms_version_changed" -> mapTermsVersionChangedError(json)
            else -> mapGenericError(json)
        }
    }.getOrElse { error ->
        when (error) {
            is SerializationException,
            is IllegalArgumentException,
            is IllegalStateException -> AppError.Unexpected(requestId)
            else -> throw error
        }
    }
}

private val SESSION_EXPIRY_CODES = setOf("session_expired", "refresh_replayed")
private val POSITIVE_INTEGER = Regex("""^[0-9]+$""")
private val REQUEST_ID_PATTERN =
    Regex("""^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$""")

private fun RawResponse.mapValidationError(json: Json): AppError {
    val error = json.decodeFromString<ValidationErrorEnvelopeDto>(body).toDomain()
    // A known code arriving under an unexpected status is still treated as contract drift.
    return if (status == 422) {
        AppError.Validation(error.fields.orEmpty(), error.message, error.requestId)
    } else {
        AppError.Unexpected(error.requestId)
    }
}

private fun RawResponse.mapTermsRequiredError(json: Json): AppError {
    val error = json.decodeFromString<TermsRequiredErrorEnvelopeDto>(body).toDomain()
    return if (status == 403) AppError.TermsRequired else AppError.Unexpected(error.requestId)
}

private fun RawResponse.mapTermsVersionChangedError(json: Json): AppError {
    val error = json.decodeFromString<TermsVersionChangedErrorEnvelopeDto>(body).toDomain()
    return if (status == 409) {
        AppError.Conflict(error.message, error.requestId)
    } else {
        AppError.Unexpected(error.requestId)
    }
}

private fun RawResponse.mapGenericError(json: Json): AppError {
    val error = json.decodeFromString<ApiErrorEnvelope>(body).error
    // Unlike the header id, the body's request_id is mandatory here; a missing or malformed one
    // throws and ends as Unexpected with the header id.
    val requestId = requireValidRequestId(error.requestId)
    require(error.code.length in 1..100) { "Error code is outside the contract" }
    require(error.message.length in 1..255) { "Error message is outside the contract" }

    // No two branches share a status and code pair, so their order does not change the result; for
    // example 401 with refresh_replayed gives SessionExpired.
    return when {
        status == 401 && error.code == "invalid_credentials" -> AppError.InvalidCredentials
        status == 403 && error.code == "account_inactive" -> AppError.AccountInactive
        status == 404 && error.code == "user_not_found" -> AppError.GoogleUserNotFound
        status == 422 && error.code == "unsupported_google_account" -> AppError.UnsupportedGoogleAccount
        status == 409 && error.code == "google_link_conflict" -> AppError.GoogleLinkConflict
        status == 403 && error.code == "google_sign_in_disabled" -> AppError.GoogleSignInDisabled
        status == 503 && error.code == "google_unavailable" -> AppError.GoogleUnavailable
        status == 401 && error.code in setOf("invalid_google_credential", "invalid_google_challenge") ->
            AppError.GoogleUnavailable
        status == 401 && error.code in SESSION_EXPIRY_CODES -> AppError.SessionExpired
        status == 403 && error.code == "forbidden" -> AppError.PermissionDenied(requestId)
        status == 404 && error.code == "not_found" -> AppError.NotFound(requestId)
        status == 409 && error.code == "conflict" -> AppError.Conflict(error.message, requestId)
        status == 429 && error.code == "rate_limited" ->
            AppError.RateLimited(parseRetryAfter(header("Retry-After")), requestId)
        status == 500 && error.code == "unexpected_error" -> AppError.Server(error.message, requestId)
        else -> AppError.Unexpected(requestId)
    }
}

/**
 * Digits only, then toLongOrNull rejects values too large for Long and the final check drops zero:
 * 120 gives 120, while 0, -5 or 1.5 give null.
 */
private fun parseRetryAfter(value: String?): Long? =
    value?.takeIf { POSITIVE_INTEGER.matches(it) }?.toLongOrNull()?.takeIf { it > 0 }

/**
 * Accepts 8-4-4-4-12 hex groups in either letter case; anything else yields null.
 */
private fun validRequestIdOrNull(value: String?): String? =
    value?.takeIf { REQUEST_ID_PATTERN.matches(it) }

private fun requireValidRequestId(value: String?): String =
    requireNotNull(validRequestIdOrNull(value)) { "request_id must be a UUID" }
