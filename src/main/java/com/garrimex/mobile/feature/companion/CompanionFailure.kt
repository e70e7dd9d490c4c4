/*
 * Models each companion API failure as one case of a sealed type, so a `when` over it can be
 * exhaustive; some cases carry field errors, request ids or retry delays.
 */
package com.garrimex.mobile.feature.companion

/** Type-safe failures of the companion API. */
sealed interface CompanionFailure {
    data object Unauthenticated : CompanionFailure

    data object TermsRequired : CompanionFailure

    data class Validation(
        val fields: Map<String, List<String>>,
    ) : CompanionFailure

    data object NotFound : CompanionFailure

    data object Network : CompanionFailure

    data class PermissionDenied(val requestId: String) : CompanionFailure

    data class Conflict(
        val message: String,
        val requestId: String,
    ) : CompanionFailure

    /**
     * retryAfterSeconds is nullable, so callers must handle a missing delay.
     */
    data class RateLimited(
        val retryAfterSeconds: Long?,
        val requestId: String,
    ) : CompanionFailure

    data object Unexpected : CompanionFailure
}
