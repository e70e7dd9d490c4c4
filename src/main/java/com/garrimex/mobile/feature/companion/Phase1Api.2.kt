package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError

/**
 * Request id given to Validation and NotFound errors, since their typed failures carry none.
 */
private const val FALLBACK_REQUEST_ID = "00000000-0000-4000-8000-000000000000"

/** Adapts a typed Phase 1 result to the foundation contract, throwing [ApiFailure] on failure. */
internal fun <T> Phase1Result<out T>.valueOrThrow(): T = when (this) {
    is Phase1Result.Success -> value
    is Phase1Result.Failure -> throw ApiFailure(appError(failure))
}

/**
 * Lossy: both credential errors collapse to Unauthenticated, Validation drops its message,
 * NotFound its request id, and any unlisted AppError becomes Unexpected.
 */
internal fun AppError.phaseFailure(): Phase1Failure = when (this) {
    AppError.SessionExpired, AppError.InvalidCredentials -> Phase1Failure.Unauthenticated
    AppError.TermsRequired -> Phase1Failure.TermsRequired
    is AppError.Validation -> Phase1Failure.Validation(fields)
    is AppError.NotFound -> Phase1Failure.NotFound
    is AppError.Network -> Phase1Failure.Network
    is AppError.Conflict -> Phase1Failure.Conflict(message, requestId)
    is AppError.RateLimited -> Phase1Failure.RateLimited(retryAfterSeconds, requestId)
    is AppError.PermissionDenied -> Phase1Failure.PermissionDenied(requestId)
    else -> Phase1Failure.Unexpected
}

private fun appError(failure: Phase1Failure): AppError = when (failure) {
    // A round trip turns InvalidCredentials into SessionExpired, because Unauthenticated keeps no
    // distinction.
    Phase1Failure.Unauthenticated -> AppError.SessionExpired
    Phase1Failure.TermsRequired -> AppError.TermsRequired
    is Phase1Failure.Validation -> AppError.Validation(failure.fields, "Invalid request", FALLBACK_REQUEST_ID)
    Phase1Failure.NotFound -> AppError.NotFound(FALLBACK_REQUEST_ID)
    Phase1Failure.Network -> AppError.Network()
    is Phase1Failure.Conflict -> AppError.Conflict(failure.message, failure.requestId)
    is Phase1Failure.RateLimited -> AppError.RateLimited(failure.retryAfterSeconds, failure.requestId)
    is Phase1Failure.PermissionDenied -> AppError.PermissionDenied(failure.requestId)
    Phase1Failure.Unexpected -> AppError.Unexpected()
}
