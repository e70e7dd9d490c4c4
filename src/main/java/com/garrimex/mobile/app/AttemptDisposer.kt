/*
 * Compose DisposableEffect result: on dispose it disposes the track-editor attempt owner and
 * cancels every upload id that dispose returns, skipping cancellation when file operations is
 * null.
 */
package com.garrimex.mobile.app

import androidx.compose.runtime.DisposableEffectResult

import com.garrimex.mobile.feature.distribution.DistributionFileOperations
import com.garrimex.mobile.feature.distribution.TrackEditorAttemptOwner

private class AttemptDisposer(
    private val attemptOwner: TrackEditorAttemptOwner,
    private val distributionFileOperations: DistributionFileOperations?,
) : DisposableEffectResult {
    override fun dispose() {
        attemptOwner.dispose().forEach { uploadId ->
            distributionFileOperations?.cancel(uploadId)
        }
    }
}
