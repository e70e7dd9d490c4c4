/*
 * Converts a thrown failure into the reducer event for one operation: a validation error inside an
 * ApiFailure becomes ValidationFailed, and anything else becomes Failed.
 */
@file:JvmName("SupportFormReducerKt")

package com.garrimex.mobile.feature.growth

import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.AppError
import java.util.concurrent.CancellationException

fun supportFailureEvent(operationKey: String, failure: Throwable): SupportEvent {
    // Cancellation is rethrown so that it is not reported as a failed submit.
    if (failure is CancellationException) throw failure
    val appError = (failure as? ApiFailure)?.error
    return if (appError is AppError.Validation) {
        SupportEvent.ValidationFailed(operationKey, appError.fields, appError.message)
    } else {
        SupportEvent.Failed(
            operationKey = operationKey,
        )
    }
}
