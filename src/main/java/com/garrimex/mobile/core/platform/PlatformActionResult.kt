package com.garrimex.mobile.core.platform

/**
 * Result returned by every native platform boundary operation. Failures are normal values rather
 * than exceptions.
 */
sealed interface PlatformActionResult {
    /**
     * Set on both outcomes, so callers can read it without checking the subtype.
     */
    val message: String

    data class Success(
        override val message: String,
    ) : PlatformActionResult

    data class Failure(
        override val message: String,
    ) : PlatformActionResult
}
