package com.garrimex.mobile.feature.companion

/** Type-safe failures of the Phase 1 companion API. */
sealed interface Phase1Failure {
    data object Unauthenticated : Phase1Failure

    data object TermsRequired : Phase1Failure

    data class Validation(
        val fields: Map<String, List<String>>,
    ) : Phase1Failure

    data object NotFound : Phase1Failure

    data object Network : Phase1Failure

    data class PermissionDenied(val requestId: String) : Phase1Failure

    data class Conflict(
        val message: String,
        val requestId: String,
    ) : Phase1Failure

    /**
     * The nullable delay passes unchanged to and from AppError.RateLimited.
     */
    data class RateLimited(
        val retryAfterSeconds: Long?,
        val requestId: String,
    ) : Phase1Failure

    /**
     * Every unlisted AppError kind maps here, so callers cannot tell them apart.
     */
    data object Unexpected : Phase1Failure
}
