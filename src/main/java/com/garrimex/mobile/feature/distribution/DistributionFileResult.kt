/*
 * Outcome of a pick or upload: success that may carry the picked file, cancellation, or a typed
 * failure with a message.
 */
package com.garrimex.mobile.feature.distribution

sealed interface DistributionFileResult {
    data class Success(val file: PickedDistributionFile? = null) : DistributionFileResult
    data object Cancelled : DistributionFileResult
    data class Failure(
        val kind: DistributionUploadFailureKind,
        val message: String,
    ) : DistributionFileResult
}
