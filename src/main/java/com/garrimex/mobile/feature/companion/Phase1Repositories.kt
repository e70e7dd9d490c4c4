package com.garrimex.mobile.feature.companion

/**
 * Unwraps Success; a Failure is thrown as Phase1Exception wrapping the failure.
 */
internal inline fun <T> Phase1Result<T>.orThrow(): T = when (this) {
    is Phase1Result.Success -> value
    is Phase1Result.Failure -> throw failure.asException()
}

internal fun Phase1Failure.asException(): Phase1Exception = Phase1Exception(this)
