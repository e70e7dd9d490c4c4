/*
 * Declares the suspending backend contract for the distribution workflow: destinations, drafts,
 * uploads, tracks, rights, review, takedowns and related releases. Most mutations take the draft's
 * revision and return the updated DistributionDraft. An extension turns AppError into the
 * DistributionMutationResult that DestinationSelectionState.applyServerResult consumes.
 */
package com.garrimex.mobile.feature.distribution

import com.garrimex.mobile.core.network.AppError

interface DistributionApi {
    suspend fun listDestinations(): List<DestinationOption>

    suspend fun loadDraft(draftId: String): DistributionDraft

    /**
     * The request carries the draft id, the revision and the sorted ids built by
     * DestinationSelectionState.saveRequest.
     */
    suspend fun saveDestinations(request: DestinationSaveRequest): DistributionDraft

    suspend fun saveSetup(draftId: String, input: ReleaseSetupInput, revision: Int): DistributionDraft

    suspend fun createUploadIntent(request: DistributionUploadIntentRequest): DistributionUploadIntent

    suspend fun finalizeUpload(draftId: String, uploadId: String, revision: Int): DistributionDraft

    suspend fun createTrack(request: DistributionTrackRequest): DistributionDraft

    suspend fun updateTrack(request: DistributionTrackRequest): DistributionDraft

    /**
     * Deletion takes a caller-supplied idempotency key along with the revision.
     */
    suspend fun deleteTrack(draftId: String, trackId: String, revision: Int, idempotencyKey: String): DistributionDraft

    suspend fun searchCollaborators(draftId: String, query: String): List<DistributionCollaborator>

    suspend fun saveRights(draftId: String, trackId: String, request: RightsSaveRequest): DistributionDraft

    suspend fun loadReview(draftId: String): DistributionReview

    /**
     * Submission also takes an idempotency key along with the revision.
     */
    suspend fun submitForReview(draftId: String, revision: Int, idempotencyKey: String): DistributionDraft

    suspend fun listTakedowns(page: Int, pageSize: Int): DistributionPage<DistributionTakedown>

    suspend fun createTakedown(request: DistributionTakedownRequest): DistributionPage<DistributionTakedown>

    suspend fun listRelatedReleases(page: Int, pageSize: Int): DistributionPage<DistributionRelatedRelease>
}

/**
 * Validation keeps the server's field map, so a destination_ids entry becomes selectionError.
 * Other errors become one user-facing message, which applyServerResult stores under "base".
 */
internal fun AppError.toDistributionMutation(): DistributionMutationResult = when (this) {
    is AppError.Validation -> DistributionMutationResult.Validation(fields)
    // A conflict carries no revision, so the current one is reported as -1.
    is AppError.Conflict -> DistributionMutationResult.Stale(-1)
    is AppError.Network -> DistributionMutationResult.Failure("Check your connection and try again.")
    // SessionExpired and TermsRequired are matched by equality as objects, not by type checks. Any
    // AppError that is not listed falls to the generic message.
    AppError.SessionExpired -> DistributionMutationResult.Failure("Your session has expired. Sign in again.")
    AppError.TermsRequired -> DistributionMutationResult.Failure("Accept the latest terms before editing this release.")
    else -> DistributionMutationResult.Failure("This release could not be saved.")
}
