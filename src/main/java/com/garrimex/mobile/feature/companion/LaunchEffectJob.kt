package com.garrimex.mobile.feature.companion

import java.util.concurrent.CancellationException

internal suspend fun Phase1ScreenModel.launchEffectJob(
    block: suspend () -> Unit,
    launchedGeneration: Long,
    onFailure: ((Phase1Failure) -> Unit)? = null,
) {
    // Failures are only reported while the launching generation is still current.
    try {
        block()
    } catch (cause: CancellationException) {
        // Cancellation is rethrown so the coroutine stops normally instead of being reported as an
        // Unexpected failure.
        throw cause
    } catch (cause: Phase1Exception) {
        if (launchedGeneration == generation) {
            // A supplied onFailure replaces fail; the two never both run.
            onFailure?.invoke(cause.typedFailure) ?: fail(cause.typedFailure)
        }
    } catch (cause: Throwable) {
        if (launchedGeneration == generation) {
            onFailure?.invoke(Phase1Failure.Unexpected) ?: fail(Phase1Failure.Unexpected)
        }
    }
}
