/*
 * Contract for picking and uploading distribution files per attempt id; pick answers through a
 * callback, put suspends and returns its result, and cancel targets an attempt by id.
 */
package com.garrimex.mobile.feature.distribution

interface DistributionFileOperations {
    fun pick(
        attemptId: String,
        purpose: UploadPurpose,
        onPreparing: () -> Unit,
        callback: (DistributionFileResult) -> Unit,
    )

    suspend fun put(
        attemptId: String,
        file: PickedDistributionFile,
        intent: DistributionUploadIntent,
        onProgress: (Float) -> Unit,
    ): DistributionFileResult

    fun cancel(attemptId: String)
}
