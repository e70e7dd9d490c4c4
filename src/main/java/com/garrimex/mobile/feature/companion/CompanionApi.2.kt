package com.garrimex.mobile.feature.companion

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError

/**
 * Request id given to Validation and NotFound errors, since their typed failures carry none.
 */
private const val FALLBACK_REQUEST_ID = "00000000-0000-4000-8000-000000000000"

/** Adapts a typed companion API result to the foundation contract, throwing [ApiFailure] on failure. */
internal fun <T> CompanionResult<out T>.valueOrThrow(): T = when (this) {
    is CompanionResult.Success -> value
    is CompanionResult.Failure -> throw ApiFailure(appError(failure))
}

/**
 * Lossy: both credential errors collapse to Unauthenticated, Validation drops its message,
 * NotFound its request id, and any unlisted AppError becomes Unexpected.
 */
internal fun AppError.companionFailure(): CompanionFailure = when (this) {
    AppError.SessionExpired, AppError.InvalidCredentials -> CompanionFailure.Unauthenticated
    AppError.TermsRequired -> CompanionFailure.TermsRequired
    is AppError.Validation -> CompanionFailure.Validation(fields)
    is AppError.NotFound -> CompanionFailure.NotFound
    is AppError.Network -> CompanionFailure.Network
    is AppError.Conflict -> CompanionFailure.Conflict(message, requestId)
    is AppError.RateLimited -> CompanionFailure.RateLimited(retryAfterSeconds, requestId)
    is AppError.PermissionDenied -> CompanionFailure.PermissionDenied(requestId)
    else -> CompanionFailure.Unexpected
}

private fun appError(failure: CompanionFailure): AppError = when (failure) {
    // A round trip turns InvalidCredentials into SessionExpired, because Unauthenticated keeps no
    // distinction.
    CompanionFailure.Unauthenticated -> AppError.SessionExpired
    CompanionFailure.TermsRequired -> AppError.TermsRequired
    is CompanionFailure.Validation -> AppError.Validation(failure.fields, "Invalid request", FALLBACK_REQUEST_ID)
    CompanionFailure.NotFound -> AppError.NotFound(FALLBACK_REQUEST_ID)
    CompanionFailure.Network -> AppError.Network()
    is CompanionFailure.Conflict -> AppError.Conflict(failure.message, failure.requestId)
    is CompanionFailure.RateLimited -> AppError.RateLimited(failure.retryAfterSeconds, failure.requestId)
    is CompanionFailure.PermissionDenied -> AppError.PermissionDenied(failure.requestId)
    CompanionFailure.Unexpected -> AppError.Unexpected()
}
