/*
 * Declares the suspending operations behind release distribution: paging related releases and
 * takedowns, loading a draft and editing its setup, destinations, tracks and rights, searching
 * collaborators, creating and finalizing uploads, and loading and submitting a review. Reads
 * return DistributionResult, while edits return DistributionMutationResult.
 */
package com.garrimex.mobile.feature.distribution

interface DistributionRepository {
    /**
     * Yields Success holding one page, or Failure carrying an AppError.
     */
    suspend fun listRelatedReleases(page: Int, pageSize: Int): DistributionResult<DistributionPage<DistributionRelatedRelease>>

    /**
     * Unlike the other reads, returns the draft itself, not wrapped in DistributionResult.
     */
    suspend fun loadDraft(draftId: String): DistributionDraft

    /**
     * Takes a revision alongside the input, as finalizeUpload and submitForReview also do.
     */
    suspend fun saveSetup(
        draftId: String,
        input: ReleaseSetupInput,
        revision: Int,
    ): DistributionMutationResult

    suspend fun listDestinations(): DistributionResult<List<DestinationOption>>

    suspend fun saveDestinations(
        request: DestinationSaveRequest,
    ): DistributionMutationResult

    suspend fun createTrack(
        request: DistributionTrackRequest,
    ): DistributionMutationResult

    suspend fun updateTrack(
        request: DistributionTrackRequest,
    ): DistributionMutationResult

    /**
     * The idempotencyKey, also taken by submitForReview, lets a repeated call be recognised as the
     * same request.
     */
    suspend fun deleteTrack(
        draftId: String,
        trackId: String,
        revision: Int,
        idempotencyKey: String,
    ): DistributionMutationResult

    suspend fun searchCollaborators(
        draftId: String,
        query: String,
    ): DistributionResult<List<DistributionCollaborator>>

    suspend fun saveRights(
        draftId: String,
        trackId: String,
        request: RightsSaveRequest,
    ): DistributionMutationResult

    suspend fun createUploadIntent(
        request: DistributionUploadIntentRequest,
    ): DistributionResult<DistributionUploadIntent>

    suspend fun finalizeUpload(
        draftId: String,
        uploadId: String,
        revision: Int,
    ): DistributionMutationResult

    suspend fun loadReview(draftId: String): DistributionResult<DistributionReview>

    suspend fun submitForReview(
        draftId: String,
        revision: Int,
        idempotencyKey: String,
    ): DistributionMutationResult

    suspend fun listTakedowns(page: Int, pageSize: Int): DistributionResult<DistributionPage<DistributionTakedown>>

    /**
     * Returns a page of takedowns rather than just the one created.
     */
    suspend fun createTakedown(
        request: DistributionTakedownRequest,
    ): DistributionResult<DistributionPage<DistributionTakedown>>
}
