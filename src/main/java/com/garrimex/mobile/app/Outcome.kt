package com.garrimex.mobile.app

import com.garrimex.mobile.core.network.AppError

/** Typed result: either a value or an [AppError]. */
sealed interface Outcome<out T> {
    data class Success<T>(val value: T) : Outcome<T>
    /**
     * Failure carries no value, so through Nothing it fits any Outcome type.
     */
    data class Failure(val error: AppError) : Outcome<Nothing>
}
