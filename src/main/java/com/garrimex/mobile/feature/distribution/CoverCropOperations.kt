/*
 * Defines the callback-based steps of the cover crop flow. They are picking artwork, decoding a
 * preview, preparing export bytes from a crop request, and uploading them with progress.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.ui.graphics.ImageBitmap

interface CoverCropOperations {
    fun requestPicker(onResult: (Result<CoverCropPickedArtwork?>) -> Unit)
    fun decodePreview(assetUri: String, onResult: (Result<ImageBitmap>) -> Unit)
    fun prepareExport(
        request: CoverCropExportRequest,
        onProgress: (Float) -> Unit,
        onResult: (Result<CoverCropPreparedUpload>) -> Unit,
    )
    fun upload(
        prepared: CoverCropPreparedUpload,
        intent: DistributionUploadIntent,
        onProgress: (Float) -> Unit,
        onResult: (Result<Unit>) -> Unit,
    )
}
