/*
 * Runs an effect body and turns its failures into typed CompanionFailure reports. A report goes to
 * onFailure when one is given, and to fail otherwise.
 */
package com.garrimex.mobile.feature.companion

import java.util.concurrent.CancellationException

internal suspend fun CompanionScreenModel.launchEffectJob(
    block: suspend () -> Unit,
    launchedGeneration: Long,
    onFailure: ((CompanionFailure) -> Unit)? = null,
) {
    // Failures are only reported while the launching generation is still current.
    try {
        block()
    } catch (cause: CancellationException) {
        // Rethrown so that coroutine cancellation is never reported as a failure.
        throw cause
    } catch (cause: CompanionException) {
        if (launchedGeneration == generation) {
            onFailure?.invoke(cause.typedFailure) ?: fail(cause.typedFailure)
        }
    } catch (cause: Throwable) {
        if (launchedGeneration == generation) {
            onFailure?.invoke(CompanionFailure.Unexpected) ?: fail(CompanionFailure.Unexpected)
        }
    }
}
