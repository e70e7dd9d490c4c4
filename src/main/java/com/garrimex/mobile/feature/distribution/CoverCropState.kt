/*
 * Holds an immutable state machine for picking a cover image, framing it (pan, zoom, rotate) and
 * tracking its export and upload. Every event goes through transition, which returns a copied
 * state plus any side-effect request, such as opening the picker or starting an export, wrapped in
 * CoverCropTransition. A generation counter increases on picker requests, new picks, resets,
 * cancels and export starts. An export start also stores that value as activeOperationId. Later
 * upload events are applied only through guarded, which checks the operation id and the stage, so
 * callbacks from superseded operations leave the state unchanged.
 */
package com.garrimex.mobile.feature.distribution

import androidx.compose.ui.graphics.ImageBitmap

data class CoverCropState(
    val assetUri: String? = null,
    val preview: ImageBitmap? = null,
    val centerX: Float = 0.5f,
    val centerY: Float = 0.5f,
    val scale: Float = 1f,
    val rotationDegrees: Int = 0,
    val pickerPermissionPersisted: Boolean = false,
    val stage: DistributionUploadStage = DistributionUploadStage.Idle,
    val finalizedDraft: DistributionDraft? = null,
    val generation: Long = 0L,
    val activeOperationId: Long? = null,
    val pendingPickerOperationId: Long? = null,
) {
    /**
     * True only when an asset is chosen and the stage is Failed, so a failure without an asset is
     * not retryable.
     */
    val retryable: Boolean get() = assetUri != null && stage is DistributionUploadStage.Failed
    /**
     * Reports the Uploading fraction, 1 for Complete, and 0 for every other stage, including
     * Failed and Finalizing.
     */
    val uploadProgress: Float
        get() = when (val current = stage) {
            is DistributionUploadStage.Uploading -> current.progress
            DistributionUploadStage.Complete -> 1f
            else -> 0f
        }

    /** Raw image bytes are never kept in the state. */
    val rawImageBytes: ByteArray?
        get() = null

    /**
     * Clamps each center coordinate to 0..1 independently; for example, centerX 0.9 panned by 0.3
     * becomes 1.0.
     */
    fun panBy(horizontal: Float, vertical: Float): CoverCropState {
        return copy(
            centerX = (centerX + horizontal).coerceIn(0f, 1f),
            centerY = (centerY + vertical).coerceIn(0f, 1f),
        )
    }

    /**
     * Zoom is multiplicative and clamped to 1..8: scale 6 with factor 2 gives 8, and factor 0.5 at
     * scale 1 stays 1.
     */
    fun zoomBy(factor: Float): CoverCropState {
        return copy(scale = (scale * factor).coerceIn(1f, 8f))
    }

    /**
     * The double modulo keeps the result in 0..359 for negative input: 90 plus -180 gives -90,
     * then -90 % 360 = -90, plus 360 gives 270, and 270 % 360 = 270.
     */
    fun rotateBy(degrees: Int): CoverCropState {
        return copy(rotationDegrees = ((rotationDegrees + degrees) % 360 + 360) % 360)
    }

    /**
     * Keeps the asset and preview but drops framing and any in-flight work. The generation bump
     * with a null activeOperationId makes events from the old operation fail the guard.
     */
    fun reset(): CoverCropState = copy(
        centerX = 0.5f,
        centerY = 0.5f,
        scale = 1f,
        rotationDegrees = 0,
        stage = if (assetUri == null) DistributionUploadStage.Idle else DistributionUploadStage.Selected,
        finalizedDraft = null,
        generation = generation + 1,
        activeOperationId = null,
        pendingPickerOperationId = null,
    )

    /**
     * Returns null without an asset, which transition treats as a need to pick one first.
     */
    fun exportRequest(): CoverCropExportRequest? {
        val uri = assetUri ?: return null
        return CoverCropExportRequest(uri, centerX, centerY, scale, rotationDegrees)
    }

    fun transition(event: CoverCropEvent): CoverCropTransition {
        return when (event) {
            // The new generation doubles as the picker operation id, stored as pending so that
            // only the matching result is accepted. restoredStage drops any in-flight stage,
            // because activeOperationId is cleared.
            CoverCropEvent.RequestPicker -> CoverCropTransition(
                copy(
                    stage = restoredStage(),
                    generation = generation + 1,
                    activeOperationId = null,
                    pendingPickerOperationId = generation + 1,
                ),
                requestPicker = true,
                operationId = generation + 1,
            )

            is CoverCropEvent.PickerResult -> {
                // A result with an id that is not the pending one is ignored. A result with a null
                // id skips this check. A null asset, meaning nothing was picked, only clears the
                // pending id. A real pick resets framing and marks the stage Selected.
                val next = when {
                    event.pickerOperationId != null &&
                        (pendingPickerOperationId == null || event.pickerOperationId != pendingPickerOperationId) -> this
                    event.assetUri == null -> copy(pendingPickerOperationId = null)
                    else -> copy(
                        assetUri = event.assetUri,
                        preview = event.preview,
                        pickerPermissionPersisted = true,
                        centerX = 0.5f,
                        centerY = 0.5f,
                        scale = 1f,
                        rotationDegrees = 0,
                        stage = DistributionUploadStage.Selected,
                        finalizedDraft = null,
                        generation = generation + 1,
                        activeOperationId = null,
                        pendingPickerOperationId = null,
                    )
                }
                CoverCropTransition(next)
            }

            is CoverCropEvent.PreviewRestored ->
                CoverCropTransition(
                    if (assetUri == event.assetUri && preview == null) copy(preview = event.preview) else this,
                )

            is CoverCropEvent.PanBy -> CoverCropTransition(panBy(event.horizontal, event.vertical))
            is CoverCropEvent.ZoomBy -> CoverCropTransition(zoomBy(event.factor))
            is CoverCropEvent.RotateBy -> CoverCropTransition(rotateBy(event.degrees))
            CoverCropEvent.Reset -> CoverCropTransition(reset())

            // With generation 4, the state moves to generation 5 with activeOperationId 5, and the
            // export request carries operationId 5 for its callbacks to echo back.
            CoverCropEvent.ExportRequested,
            CoverCropEvent.RetryExport,
            -> {
                val request = exportRequest()
                    ?: return transition(CoverCropEvent.RequestPicker)
                val nextGeneration = generation + 1
                CoverCropTransition(
                    copy(
                        stage = DistributionUploadStage.Preparing,
                        finalizedDraft = null,
                        generation = nextGeneration,
                        activeOperationId = nextGeneration,
                    ),
                    exportRequest = request,
                    operationId = nextGeneration,
                )
            }

            is CoverCropEvent.UploadIntentCreated -> guarded(event.operationId, "preparing") {
                // Applies only while Preparing, with the current operation id.
                it.copy(stage = DistributionUploadStage.Uploading(0f))
            }

            is CoverCropEvent.ExportProgress -> guarded(event.operationId, "uploading") {
                // Progress values outside 0..1 are clamped before being shown.
                it.copy(stage = DistributionUploadStage.Uploading(event.progress.coerceIn(0f, 1f)))
            }

            is CoverCropEvent.StorageUploadCompleted -> guarded(event.operationId, "uploading") {
                it.copy(stage = DistributionUploadStage.Finalizing)
            }

            is CoverCropEvent.FinalizeCompleted -> guarded(event.operationId, "finalizing") {
                // Clearing activeOperationId makes any later event for this operation a no-op.
                it.copy(
                    stage = DistributionUploadStage.Complete,
                    finalizedDraft = event.draft,
                    activeOperationId = null,
                )
            }

            is CoverCropEvent.UploadFailed -> if (event.operationId == null && activeOperationId == null) {
                // A failure with no id, while nothing is active, is applied directly from any
                // stage. An example is a failure before an export starts.
                CoverCropTransition(
                    copy(stage = DistributionUploadStage.Failed(event.kind, event.message)),
                )
            } else {
                // A null expected stage accepts any of Preparing, Uploading or Finalizing.
                guarded(event.operationId, null) {
                    it.copy(
                        stage = DistributionUploadStage.Failed(event.kind, event.message),
                        activeOperationId = null,
                    )
                }
            }

            // Like reset but keeps the framing; the generation bump alone invalidates the running
            // operation.
            CoverCropEvent.CancelExport ->
                CoverCropTransition(
                    copy(
                        stage = if (assetUri == null) DistributionUploadStage.Idle else DistributionUploadStage.Selected,
                        finalizedDraft = null,
                        generation = generation + 1,
                        activeOperationId = null,
                        pendingPickerOperationId = null,
                    ),
                )
        }
    }

    /** In-flight stages, and Complete without a finalized draft, fall back to Selected (or Idle without an asset). */
    fun restoredStage(): DistributionUploadStage = when (stage) {
        // The in-flight stages lose meaning once the operation is dropped, so they revert to
        // Selected, or to Idle without an asset.
        DistributionUploadStage.Preparing,
        is DistributionUploadStage.Uploading,
        DistributionUploadStage.Finalizing,
        -> if (assetUri == null) DistributionUploadStage.Idle else DistributionUploadStage.Selected
        DistributionUploadStage.Complete -> when {
            finalizedDraft != null -> stage
            assetUri == null -> DistributionUploadStage.Idle
            else -> DistributionUploadStage.Selected
        }
        else -> stage
    }

    /**
     * The expected stage is selected by string. An unrecognised string never matches, and a null
     * operationId is always rejected.
     */
    private fun guarded(
        operationId: Long?,
        expected: String?,
        update: (CoverCropState) -> CoverCropState,
    ): CoverCropTransition {
        val currentStageMatches = when (expected) {
            "preparing" -> stage == DistributionUploadStage.Preparing
            "uploading" -> stage is DistributionUploadStage.Uploading
            "finalizing" -> stage == DistributionUploadStage.Finalizing
            null -> stage == DistributionUploadStage.Preparing ||
                stage is DistributionUploadStage.Uploading ||
                stage == DistributionUploadStage.Finalizing
            else -> false
        }
        // Any mismatch returns the state unchanged, rather than throwing, so late or duplicate
        // callbacks are harmless.
        if (operationId == null || operationId != activeOperationId || !currentStageMatches) {
            return CoverCropTransition(this)
        }
        return CoverCropTransition(update(this))
    }
}
