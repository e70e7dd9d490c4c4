package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.Phase1Failure
import com.garrimex.mobile.feature.distribution.RightsSaveRequest
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

private const val SESSION_PATH = "/api/mobile/v1/session"

private const val REFRESH_PATH = "/api/mobile/v1/session/refresh"

private const val ME_PATH = "/api/mobile/v1/me"

private const val DASHBOARD_PATH = "/api/mobile/v1/dashboard"

private const val TERMS_PATH = "/api/mobile/v1/terms/current"

private const val ACCEPT_TERMS_PATH = "/api/mobile/v1/terms/accept"

/**
 * Only a canonical 8-4-4-4-12 hex UUID is accepted, in either letter case.
 */
private val REQUEST_ID_PATTERN =
    Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

/**
 * With explicitNulls off, properties holding null are left out of the output.
 */
internal val promotionStyleWriteJson = Json { explicitNulls = false }

/**
 * Hand-built so that creator_public_id is written even when null, and percentage stays a JSON
 * string.
 */
private fun rightsBody(request: RightsSaveRequest): String = buildString {
    append("{\"revision\":").append(request.revision).append(",\"layers\":[")
    append(
        request.layers.joinToString(",") { layer ->
            buildString {
                append("{\"layer\":").append(quoteJson(layer.layer)).append(",\"collaborators\":[")
                append(
                    layer.collaborators.joinToString(",") { collaborator ->
                        val creatorReference = collaborator.creatorPublicId?.let(::quoteJson) ?: "null"
                        "{\"display_name\":${quoteJson(collaborator.displayName)},\"creator_public_id\":$creatorReference,\"percentage\":${quoteJson(collaborator.percentage)}}"
                    },
                )
                append("]}")
            }
        },
    )
    append("]}")
}

/**
 * Serializes a value as one JSON string token using the shared mobile `Json`
 * (`kotlinx.serialization` string encoding), so quotes and control characters are escaped.
 */
private fun quoteJson(value: String): String = mobileJson.encodeToString(String.serializer(), value)

/**
 * A blank key throws IllegalArgumentException before any request is sent.
 */
private fun idempotencyHeaders(idempotencyKey: String): Map<String, String> {
    require(idempotencyKey.isNotBlank()) { "Idempotency key is required" }
    return mapOf("Idempotency-Key" to idempotencyKey)
}

/**
 * Expired sessions and bad credentials both map to Unauthenticated. Any unlisted error becomes
 * Unexpected.
 */
private fun AppError.toPhase1Failure(): Phase1Failure =
    when (this) {
        AppError.SessionExpired,
        AppError.InvalidCredentials -> Phase1Failure.Unauthenticated
        AppError.TermsRequired -> Phase1Failure.TermsRequired
        is AppError.Validation -> Phase1Failure.Validation(fields)
        is AppError.Conflict -> Phase1Failure.Conflict(message, requestId)
        is AppError.NotFound -> Phase1Failure.NotFound
        is AppError.Network -> Phase1Failure.Network
        is AppError.RateLimited -> Phase1Failure.RateLimited(retryAfterSeconds, requestId)
        is AppError.PermissionDenied -> Phase1Failure.PermissionDenied(requestId)
        else -> Phase1Failure.Unexpected
    }

/**
 * A missing or malformed X-Request-ID header gives null.
 */
private fun RawResponse.validResponseRequestIdOrNull(): String? =
    header("X-Request-ID")?.takeIf(REQUEST_ID_PATTERN::matches)
