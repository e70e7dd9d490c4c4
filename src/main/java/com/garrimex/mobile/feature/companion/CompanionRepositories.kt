package com.garrimex.mobile.feature.companion

/**
 * Unwraps Success; a Failure is thrown as CompanionException wrapping the failure.
 */
internal inline fun <T> CompanionResult<T>.orThrow(): T = when (this) {
    is CompanionResult.Success -> value
    is CompanionResult.Failure -> throw failure.asException()
}

internal fun CompanionFailure.asException(): CompanionException = CompanionException(this)
