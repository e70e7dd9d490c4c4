package com.garrimex.mobile.feature.companion

/**
 * Failure is typed Nothing, so with out T it fits any CompanionResult.
 */
sealed interface CompanionResult<out T> {
    data class Success<T>(val value: T) : CompanionResult<T>
    data class Failure(val failure: CompanionFailure) : CompanionResult<Nothing>
}
