/*
 * Fixed set of error kinds held by ApiError's code field.
 */
package com.garrimex.mobile.core.model

enum class ApiErrorCode {
    INVALID_CREDENTIALS,
    VALIDATION_FAILED,
    RATE_LIMITED,
    SESSION_EXPIRED,
    REFRESH_REPLAYED,
    FORBIDDEN,
    TERMS_REQUIRED,
    TERMS_VERSION_CHANGED,
    UNEXPECTED_ERROR,
}
