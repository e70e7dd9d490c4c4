/*
 * Drives one cover-art upload through prepare, intent creation, storage upload and finalize, with
 * each asynchronous callback starting the next step. It keeps no state of its own. Every step
 * reads the shared crop state through currentState and moves it forward only by dispatching
 * events, which are expected to move the stage from Preparing to Uploading to Finalizing. Around
 * each dispatch it checks again that the operation id and stage still match. Any failure becomes
 * one UploadFailed event tagged with that step's failure kind.
 */
package com.garrimex.mobile.feature.distribution

class CoverUploadCoordinator(
    private val operations: CoverUploadOperations,
    private val parent: CoverUploadParent,
    private val currentState: () -> CoverCropState,
    private val dispatch: (CoverCropEvent) -> Unit,
) {
    /**
     * Does nothing unless the transition carries both an export request and an operation id, and
     * that operation is still Preparing.
     */
    fun start(transition: CoverCropTransition) {
        val request = transition.exportRequest ?: return
        val operationId = transition.operationId ?: return
        if (!active(operationId, DistributionUploadStage.Preparing)) return

        // On success, the prepared artwork goes to createIntent. A PREPARE failure is reported
        // only if the operation is still Preparing.
        operations.prepare(request) { result ->
            result.fold(
                onSuccess = { prepared -> createIntent(operationId, prepared) },
                onFailure = { throwable ->
                    fail(
                        operationId = operationId,
                        expectedStage = DistributionUploadStage.Preparing,
                        kind = DistributionUploadFailureKind.PREPARE,
                        message = throwable.toUploadMessage("Could not prepare artwork. Retry the crop."),
                    )
                },
            )
        }
    }

    private fun createIntent(operationId: Long, prepared: CoverCropPreparedUpload) {
        // Checked again because prepare finished asynchronously, and a newer operation may have
        // replaced this one in the meantime.
        if (!active(operationId, DistributionUploadStage.Preparing)) return
        parent.createIntent(prepared) { result ->
            result.fold(
                onSuccess = { intent -> beginStorageUpload(operationId, prepared, intent) },
                onFailure = { throwable ->
                    fail(
                        operationId = operationId,
                        expectedStage = DistributionUploadStage.Preparing,
                        kind = DistributionUploadFailureKind.INTENT,
                        message = throwable.toUploadMessage("Could not create an artwork upload request."),
                    )
                },
            )
        }
    }

    private fun beginStorageUpload(
        operationId: Long,
        prepared: CoverCropPreparedUpload,
        intent: DistributionUploadIntent,
    ) {
        if (!active(operationId, DistributionUploadStage.Preparing)) return
        // This event is expected to move the stage to Uploading. The storage upload starts only if
        // the next check sees that stage for this operation.
        dispatch(CoverCropEvent.UploadIntentCreated(operationId))
        if (!activeUploading(operationId)) return
        operations.upload(
            prepared = prepared,
            intent = intent,
            onProgress = { progress ->
                if (activeUploading(operationId)) {
                    // Progress from an upload that was superseded or has already left Uploading is
                    // dropped instead of dispatched.
                    dispatch(CoverCropEvent.ExportProgress(progress, operationId))
                }
            },
            onResult = { result ->
                result.fold(
                    onSuccess = {
                        beginFinalize(operationId, intent)
                    },
                    onFailure = { throwable ->
                        // The uploading stage carries progress, so it is matched by type before the current stage is passed on.
                        if (!activeUploading(operationId)) return@fold
                        fail(
                            operationId = operationId,
                            expectedStage = currentState().stage,
                            kind = DistributionUploadFailureKind.STORAGE,
                            message = throwable.toUploadMessage("Artwork upload failed. Retry the upload."),
                        )
                    },
                )
            },
        )
    }

    /**
     * Runs when storage succeeds. StorageUploadCompleted should move the stage to Finalizing, and
     * finalize is called only if it did.
     */
    private fun beginFinalize(operationId: Long, intent: DistributionUploadIntent) {
        if (!activeUploading(operationId)) return
        dispatch(CoverCropEvent.StorageUploadCompleted(operationId))
        if (!active(operationId, DistributionUploadStage.Finalizing)) return
        parent.finalize(intent) { result ->
            result.fold(
                onSuccess = { draft ->
                    if (!active(operationId, DistributionUploadStage.Finalizing)) return@fold
                    if (!parent.acceptServerDraft(draft)) {
                        // A draft that the parent rejects is reported as a FINALIZE failure
                        // instead of completing.
                        fail(
                            operationId = operationId,
                            expectedStage = DistributionUploadStage.Finalizing,
                            kind = DistributionUploadFailureKind.FINALIZE,
                            message = "The server returned an outdated release draft. Refresh and retry.",
                        )
                        // Returning here keeps a rejected draft from reaching FinalizeCompleted.
                        return@fold
                    }
                    dispatch(CoverCropEvent.FinalizeCompleted(operationId, draft))
                },
                onFailure = { throwable ->
                    fail(
                        operationId = operationId,
                        expectedStage = DistributionUploadStage.Finalizing,
                        kind = DistributionUploadFailureKind.FINALIZE,
                        message = throwable.toUploadMessage("Artwork verification failed. Retry finalizing."),
                    )
                },
            )
        }
    }

    private fun fail(
        operationId: Long,
        expectedStage: DistributionUploadStage,
        kind: DistributionUploadFailureKind,
        message: String,
    ) {
        // A failure for an operation that is no longer active at the expected stage is ignored, so
        // a late error cannot replace a newer attempt's state.
        if (active(operationId, expectedStage)) {
            dispatch(CoverCropEvent.UploadFailed(operationId, kind, message))
        }
    }

    private fun activeUploading(operationId: Long): Boolean {
        val state = currentState()
        return state.activeOperationId == operationId && state.stage is DistributionUploadStage.Uploading
    }

    // Callbacks from superseded operations are ignored once the active operation or stage has moved on.
    private fun active(operationId: Long, expectedStage: DistributionUploadStage): Boolean {
        val state = currentState()
        // For example, if a retry made operation 8 active while operation 7's prepare was still
        // pending, 7's result sees id 8 here and is discarded.
        return state.activeOperationId == operationId && state.stage == expectedStage
    }
}
