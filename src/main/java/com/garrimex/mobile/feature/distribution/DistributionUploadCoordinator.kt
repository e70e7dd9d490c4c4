/*
 * Uploads one picked audio file for a track of a distribution draft in three server-side steps: it
 * creates an upload intent, puts the file through the file operations, then finalizes. A failure
 * in any step returns a DistributionMutationResult at once, so finalizeUpload runs only after the
 * put succeeds.
 */
package com.garrimex.mobile.feature.distribution

class DistributionUploadCoordinator(
    private val repository: DistributionRepository,
    private val files: DistributionFileOperations,
) {
    suspend fun upload(
        attemptId: String,
        draft: DistributionDraft,
        purpose: UploadPurpose,
        trackId: String,
        pickedFile: PickedDistributionFile,
        onProgress: (Float) -> Unit = {},
    ): DistributionMutationResult {
        // The three local checks run before any network call, so a rejected draft, blank track or
        // invalid file never creates an intent.
        if (!draft.editable) return DistributionMutationResult.Failure("This release can no longer accept audio uploads.")
        if (trackId.isBlank()) return DistributionMutationResult.Failure("Choose a track before uploading audio.")
        pickedFile.audioValidationError()?.let { return DistributionMutationResult.Failure(it) }

        // The idempotency key joins purpose, draft id, track id and checksum, so retrying the same
        // file for the same track repeats one key.
        val intent = when (
            val result = repository.createUploadIntent(
                DistributionUploadIntentRequest(
                    draftId = draft.id,
                    revision = draft.revision,
                    purpose = purpose.wireValue,
                    trackId = trackId,
                    byteSize = pickedFile.byteSize,
                    checksum = pickedFile.checksumBase64,
                    contentType = pickedFile.contentType,
                    idempotencyKey = "audio-${purpose.wireValue}-${draft.id}-$trackId-${pickedFile.checksumBase64}",
                )
            )
        ) {
            is DistributionResult.Success -> result.value
            is DistributionResult.Failure -> return DistributionMutationResult.Failure("Could not create an audio upload request: ${result.error}")
        }

        // A cancelled put maps to Cancelled, not Failure.
        when (val upload = files.put(attemptId, pickedFile, intent, onProgress)) {
            is DistributionFileResult.Success -> Unit
            DistributionFileResult.Cancelled -> return DistributionMutationResult.Cancelled
            is DistributionFileResult.Failure -> return DistributionMutationResult.Failure(upload.message)
        }
        // Finalizes with the same draft revision that was sent when the intent was created.
        return repository.finalizeUpload(draft.id, intent.id, draft.revision)
    }
}
