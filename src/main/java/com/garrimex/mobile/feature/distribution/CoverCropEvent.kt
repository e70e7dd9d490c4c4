/*
 * Declares the closed set of cover-crop events: picker results, restored previews, upload and
 * export steps, export commands, and zoom, rotate and pan gestures. Because the interface is
 * sealed, a `when` over `CoverCropEvent` can cover every case without an `else` branch.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.ui.graphics.ImageBitmap

sealed interface CoverCropEvent {
    /**
     * `assetUri` is nullable, so a picker result can carry no asset. `preview` and
     * `pickerOperationId` default to null when omitted.
     */
    data class PickerResult(
        val assetUri: String?,
        val preview: ImageBitmap? = null,
        val pickerOperationId: Long? = null,
    ) : CoverCropEvent
    data class PreviewRestored(val assetUri: String, val preview: ImageBitmap) : CoverCropEvent
    /**
     * Each `operationId` from here down defaults to null, so these events can be created without
     * an id.
     */
    data class UploadIntentCreated(val operationId: Long? = null) : CoverCropEvent
    data class UploadFailed(val operationId: Long? = null, val kind: DistributionUploadFailureKind, val message: String) : CoverCropEvent
    data class StorageUploadCompleted(val operationId: Long? = null) : CoverCropEvent
    data class FinalizeCompleted(val operationId: Long? = null, val draft: DistributionDraft) : CoverCropEvent
    data class ExportProgress(val progress: Float, val operationId: Long? = null) : CoverCropEvent
    data object CancelExport : CoverCropEvent
    data object ExportRequested : CoverCropEvent
    data object RetryExport : CoverCropEvent
    data object RequestPicker : CoverCropEvent
    /**
     * These carry raw amounts. The types set no range on `factor`, `degrees` or the pan offsets.
     */
    data class ZoomBy(val factor: Float) : CoverCropEvent
    data class RotateBy(val degrees: Int) : CoverCropEvent
    data class PanBy(val horizontal: Float, val vertical: Float) : CoverCropEvent
    data object Reset : CoverCropEvent
}
