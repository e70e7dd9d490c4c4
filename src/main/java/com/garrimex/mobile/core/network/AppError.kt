/*
 * Defines a closed set of failure cases as a sealed interface, so a when over AppError can be
 * exhaustive without an else branch; several cases carry a requestId, while the singleton objects
 * carry no data.
 */
package com.garrimex.mobile.core.network

sealed interface AppError {
    data class Validation(
        val fields: Map<String, List<String>>,
        val message: String,
        val requestId: String,
    ) : AppError

    data object TermsRequired : AppError

    data object InvalidCredentials : AppError

    data object AccountInactive : AppError

    data object SessionExpired : AppError

    data class PermissionDenied(
        val requestId: String,
    ) : AppError

    data class NotFound(
        val requestId: String,
    ) : AppError

    data class Conflict(
        val message: String,
        val requestId: String,
    ) : AppError

    /**
     * retryAfterSeconds is nullable, so callers must handle a missing wait time.
     */
    data class RateLimited(
        val retryAfterSeconds: Long?,
        val requestId: String,
    ) : AppError

    data class Server(
        val message: String,
        val requestId: String,
    ) : AppError

    /**
     * retryable is true unless set otherwise.
     */
    data class Network(
        val retryable: Boolean = true,
    ) : AppError

    /**
     * requestId defaults to null here, unlike the other cases that carry one, where it is
     * required.
     */
    data class Unexpected(
        val requestId: String? = null,
    ) : AppError

    data object GoogleSignInDisabled : AppError

    data object UnsupportedGoogleAccount : AppError

    data object GoogleLinkConflict : AppError

    data object GoogleUserNotFound : AppError

    data object GoogleUnavailable : AppError
}
