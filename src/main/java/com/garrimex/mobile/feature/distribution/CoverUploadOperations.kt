/*
 * Asynchronous steps the coordinator calls: prepare a crop export, then upload it against an
 * intent while reporting progress.
 */
package com.garrimex.mobile.feature.distribution

interface CoverUploadOperations {
    fun prepare(request: CoverCropExportRequest, onResult: (Result<CoverCropPreparedUpload>) -> Unit)

    fun upload(
        prepared: CoverCropPreparedUpload,
        intent: DistributionUploadIntent,
        onProgress: (Float) -> Unit,
        onResult: (Result<Unit>) -> Unit,
    )
}
