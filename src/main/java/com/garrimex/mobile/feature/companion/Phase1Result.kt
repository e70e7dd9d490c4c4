package com.garrimex.mobile.feature.companion

/**
 * Failure is typed Nothing, so with out T it fits any Phase1Result.
 */
sealed interface Phase1Result<out T> {
    data class Success<T>(val value: T) : Phase1Result<T>
    data class Failure(val failure: Phase1Failure) : Phase1Result<Nothing>
}
