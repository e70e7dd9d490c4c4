/*
 * Exposes a CoverCropOperations instance through the CoverUploadOperations interface by forwarding
 * the prepare and upload calls along with their callbacks.
 */
package com.garrimex.mobile.app

import com.garrimex.mobile.feature.distribution.CoverCropExportRequest
import com.garrimex.mobile.feature.distribution.CoverCropOperations
import com.garrimex.mobile.feature.distribution.CoverCropPreparedUpload
import com.garrimex.mobile.feature.distribution.CoverUploadOperations
import com.garrimex.mobile.feature.distribution.DistributionUploadIntent

class CoverUploadOperationsAdapter(
    private val operations: CoverCropOperations,
) : CoverUploadOperations {

    override fun prepare(request: CoverCropExportRequest, onResult: (Result<CoverCropPreparedUpload>) -> Unit) {
        // The empty lambda in the middle position discards whatever prepareExport reports through
        // it, so only the final result reaches the caller.
        operations.prepareExport(request, {}, onResult)
    }

    override fun upload(
        prepared: CoverCropPreparedUpload,
        intent: DistributionUploadIntent,
        onProgress: (Float) -> Unit,
        onResult: (Result<Unit>) -> Unit,
    ) {
        // Every argument passes straight through, so progress and result callbacks fire exactly as
        // the underlying operations fire them.
        operations.upload(
            prepared,
            intent,
            onProgress,
            onResult,
        )
    }
}
