/*
 * Holds a finance outcome as either a value or an AppError failure.
 */
package com.garrimex.mobile.feature.finance

import com.garrimex.mobile.core.network.AppError

sealed interface FinanceResult<out T> {
    data class Success<T>(val value: T) : FinanceResult<T>
    data class Failure(val error: AppError) : FinanceResult<Nothing>
}
