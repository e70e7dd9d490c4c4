/*
 * Runs each distribution call on the service through coordinator.authorized, which hands the block
 * a String that is passed to service.distribution. Calls that return a DistributionDraft go
 * through mutate, which wraps the draft in DistributionMutationResult.Saved or turns an
 * ApiFailure's error into a mutation result with toDistributionMutation. Read-style calls go
 * through query, which yields DistributionResult.Success or DistributionResult.Failure carrying
 * the ApiFailure's error. loadDraft is the one method with no catch.
 */
package com.garrimex.mobile.feature.distribution

import com.garrimex.mobile.core.auth.AuthCoordinator
import com.garrimex.mobile.core.network.ApiFailure
import com.garrimex.mobile.core.network.MobileApiService

class AuthenticatedDistributionRepository(
    private val service: MobileApiService,
    private val coordinator: AuthCoordinator
) : DistributionRepository, FinalReviewSubmissionGateway {
    /**
     * With no try/catch here, an ApiFailure thrown by the call reaches the caller unchanged
     * instead of becoming a result value.
     */
    override suspend fun loadDraft(draftId: String) = coordinator.authorized {
        service.distribution(it).loadDraft(draftId)
    }

    /**
     * Does the same work as mutate, written out inline: a successful save is wrapped in Saved, and
     * an ApiFailure is mapped by toDistributionMutation.
     */
    override suspend fun saveSetup(draftId: String, input: ReleaseSetupInput, revision: Int) = try {
        DistributionMutationResult.Saved(coordinator.authorized {
            service.distribution(it).saveSetup(draftId, input, revision)
        })
    } catch (failure: ApiFailure) {
        failure.error.toDistributionMutation()
    }

    override suspend fun saveRights(draftId: String, trackId: String, request: RightsSaveRequest) =
        mutate { service.distribution(it).saveRights(draftId, trackId, request) }

    override suspend fun saveDestinations(request: DestinationSaveRequest) = mutate {
        service.distribution(it).saveDestinations(request)
    }

    override suspend fun listDestinations() = query { service.distribution(it).listDestinations() }

    override suspend fun searchCollaborators(draftId: String, query: String) = query {
        service.distribution(it).searchCollaborators(draftId, query)
    }

    override suspend fun createUploadIntent(request: DistributionUploadIntentRequest) = query {
        service.distribution(it).createUploadIntent(request)
    }

    override suspend fun finalizeUpload(draftId: String, uploadId: String, revision: Int) = mutate {
        service.distribution(it).finalizeUpload(draftId, uploadId, revision)
    }

    override suspend fun createTrack(request: DistributionTrackRequest) = mutate {
        service.distribution(it).createTrack(request)
    }

    override suspend fun updateTrack(request: DistributionTrackRequest) = mutate {
        service.distribution(it).updateTrack(request)
    }

    override suspend fun deleteTrack(draftId: String, trackId: String, revision: Int, idempotencyKey: String) = mutate {
        service.distribution(it).deleteTrack(draftId, trackId, revision, idempotencyKey)
    }

    override suspend fun loadReview(draftId: String) = query { service.distribution(it).loadReview(draftId) }

    override suspend fun submitForReview(draftId: String, revision: Int, idempotencyKey: String) = mutate {
        service.distribution(it).submitForReview(draftId, revision, idempotencyKey)
    }

    /**
     * Builds the idempotency key from the draft id and revision, so draftId "d1" at revision 3
     * always sends "submit-d1-3", and a repeated submit of the same request reuses that key.
     */
    override suspend fun submit(request: FinalReviewSubmitRequest) =
        submitForReview(request.draftId, request.revision, "submit-${request.draftId}-${request.revision}")

    override suspend fun listTakedowns(page: Int, pageSize: Int) = query {
        service.distribution(it).listTakedowns(page, pageSize)
    }

    override suspend fun createTakedown(request: DistributionTakedownRequest) = query {
        service.distribution(it).createTakedown(request)
    }

    override suspend fun listRelatedReleases(page: Int, pageSize: Int) = query {
        service.distribution(it).listRelatedReleases(page, pageSize)
    }

    /**
     * Catches only ApiFailure, so any other exception from the block or from authorized still
     * propagates to the caller.
     */
    private suspend fun mutate(block: suspend (String) -> DistributionDraft) = try {
        DistributionMutationResult.Saved(coordinator.authorized(block))
    } catch (failure: ApiFailure) {
        failure.error.toDistributionMutation()
    }

    /**
     * Generic over the service's return type, so one helper serves lists, search results, upload
     * intents and reviews alike.
     */
    private suspend fun <T> query(block: suspend (String) -> T) = try {
        DistributionResult.Success(coordinator.authorized(block))
    } catch (failure: ApiFailure) {
        DistributionResult.Failure(failure.error)
    }
}
