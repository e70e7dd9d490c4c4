/*
 * Holds either a value or an AppError; out T lets Failure fit any result type.
 */
package com.garrimex.mobile.feature.distribution

import com.garrimex.mobile.core.network.AppError

sealed interface DistributionResult<out T> {
    data class Success<T>(val value: T) : DistributionResult<T>
    data class Failure(val error: AppError) : DistributionResult<Nothing>
}
