package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.ApiEnvelope
import com.garrimex.mobile.core.model.toDomain
import com.garrimex.mobile.feature.distribution.DestinationOption
import com.garrimex.mobile.feature.distribution.DestinationSaveRequest
import com.garrimex.mobile.feature.distribution.DistributionApi
import com.garrimex.mobile.feature.distribution.DistributionCollaborator
import com.garrimex.mobile.feature.distribution.DistributionDraft
import com.garrimex.mobile.feature.distribution.DistributionJson
import com.garrimex.mobile.feature.distribution.DistributionPage
import com.garrimex.mobile.feature.distribution.DistributionRelatedRelease
import com.garrimex.mobile.feature.distribution.DistributionReview
import com.garrimex.mobile.feature.distribution.DistributionRevisionRequestDto
import com.garrimex.mobile.feature.distribution.DistributionSetupRequestDto
import com.garrimex.mobile.feature.distribution.DistributionTakedown
import com.garrimex.mobile.feature.distribution.DistributionTakedownRequest
import com.garrimex.mobile.feature.distribution.DistributionTakedownRequestDto
import com.garrimex.mobile.feature.distribution.DistributionTrackRequest
import com.garrimex.mobile.feature.distribution.DistributionTrackRequestDto
import com.garrimex.mobile.feature.distribution.DistributionUploadIntent
import com.garrimex.mobile.feature.distribution.DistributionUploadIntentRequest
import com.garrimex.mobile.feature.distribution.DistributionUploadIntentRequestDto
import com.garrimex.mobile.feature.distribution.ReleaseSetupInput
import com.garrimex.mobile.feature.distribution.RightsSaveRequest

import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter

import java.util.concurrent.CancellationException

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/**
 * Holds the shared transport and Json instance. Every request built here sends the access token
 * passed in by the caller.
 */
class MobileApiService(
    internal val transport: MobileHttpTransport,
    internal val json: Json,
) {
    /**
     * Returns a new DistributionApi object bound to this access token. A token change needs a
     * fresh call; an existing object keeps sending the old token.
     */
    fun distribution(accessToken: String): DistributionApi = object : DistributionApi {
        override suspend fun loadDraft(draftId: String): DistributionDraft =
            distributionRequest(HttpMethod.Get, "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}", null, accessToken)

        override suspend fun saveSetup(draftId: String, input: ReleaseSetupInput, revision: Int): DistributionDraft =
            distributionRequest(
                HttpMethod.Patch,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/setup",
                json.encodeToString(
                    DistributionSetupRequestDto(revision, input.title, input.titleMm, input.primaryArtistName, input.notes),
                ),
                accessToken,
            )

        override suspend fun saveRights(draftId: String, trackId: String, request: RightsSaveRequest): DistributionDraft =
            distributionRequest(
                HttpMethod.Put,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/tracks/${trackId.encodeURLParameter()}/rights",
                rightsBody(request),
                accessToken,
            )

        override suspend fun saveDestinations(request: DestinationSaveRequest): DistributionDraft =
            distributionRequest(
                HttpMethod.Put,
                "/api/mobile/v1/distribution/release-drafts/${request.draftId.encodeURLParameter()}/destinations",
                "{\"revision\":${request.revision},\"destination_ids\":[${request.destinationIds.joinToString(",") { it.quoteJson() }}]}",
                accessToken,
            )

        override suspend fun listDestinations(): List<DestinationOption> =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/destinations",
                null,
                accessToken,
                decode = DistributionJson::decodeDestinations,
            )

        override suspend fun searchCollaborators(draftId: String, query: String): List<DistributionCollaborator> =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/collaborators?q=${query.encodeURLParameter()}",
                null,
                accessToken,
                decode = DistributionJson::decodeCollaborators,
            )

        override suspend fun createUploadIntent(request: DistributionUploadIntentRequest): DistributionUploadIntent =
            distributionValueRequest(
                method = HttpMethod.Post,
                path = "/api/mobile/v1/distribution/release-drafts/${request.draftId.encodeURLParameter()}/upload-intents",
                body = json.encodeToString(
                    DistributionUploadIntentRequestDto(request.revision, request.purpose, request.trackId, request.byteSize, request.checksum, request.contentType),
                ),
                accessToken = accessToken,
                decode = DistributionJson::decodeUploadIntent,
                headers = request.idempotencyKey?.let(::idempotencyHeaders).orEmpty(),
            )

        override suspend fun finalizeUpload(draftId: String, uploadId: String, revision: Int): DistributionDraft =
            distributionRequest(
                HttpMethod.Post,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/upload-intents/${uploadId.encodeURLParameter()}/finalize",
                json.encodeToString(DistributionRevisionRequestDto(revision)),
                accessToken,
            )

        override suspend fun createTrack(request: DistributionTrackRequest): DistributionDraft =
            distributionRequest(
                HttpMethod.Post,
                "/api/mobile/v1/distribution/release-drafts/${request.draftId.encodeURLParameter()}/tracks",
                json.encodeToString(DistributionTrackRequestDto(request.revision, request.title)),
                accessToken,
                headers = idempotencyHeaders(requireNotNull(request.idempotencyKey) { "Idempotency key is required when creating a track" }),
            )

        override suspend fun updateTrack(request: DistributionTrackRequest): DistributionDraft =
            distributionRequest(
                HttpMethod.Patch,
                "/api/mobile/v1/distribution/release-drafts/${request.draftId.encodeURLParameter()}/tracks/${requireNotNull(request.trackId) { "Track ID is required when updating a track" }.encodeURLParameter()}",
                json.encodeToString(DistributionTrackRequestDto(request.revision, request.title)),
                accessToken,
            )

        override suspend fun deleteTrack(draftId: String, trackId: String, revision: Int, idempotencyKey: String): DistributionDraft =
            distributionRequest(
                HttpMethod.Delete,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/tracks/${trackId.encodeURLParameter()}",
                json.encodeToString(DistributionRevisionRequestDto(revision)),
                accessToken = accessToken,
                headers = idempotencyHeaders(idempotencyKey),
            )

        override suspend fun loadReview(draftId: String): DistributionReview =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/review",
                null,
                accessToken,
                decode = DistributionJson::decodeReview,
            )

        override suspend fun submitForReview(draftId: String, revision: Int, idempotencyKey: String): DistributionDraft =
            distributionRequest(
                HttpMethod.Post,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/submit",
                json.encodeToString(DistributionRevisionRequestDto(revision)),
                accessToken,
                headers = idempotencyHeaders(idempotencyKey),
            )

        override suspend fun listTakedowns(page: Int, pageSize: Int): DistributionPage<DistributionTakedown> =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/takedowns?page=$page&page_size=$pageSize",
                null,
                accessToken,
                decode = DistributionJson::decodeTakedowns,
            )

        override suspend fun createTakedown(
            request: DistributionTakedownRequest,
        ): DistributionPage<DistributionTakedown> {
            // Checked before any network call, so an unconfirmed takedown throws
            // IllegalArgumentException and nothing is sent.
            require(request.consequenceConfirmed) { "Takedown consequence confirmation is required" }
            return distributionValueRequest(
                HttpMethod.Post,
                "/api/mobile/v1/distribution/releases/${request.releaseRowId.encodeURLParameter()}/takedowns",
                json.encodeToString(
                    DistributionTakedownRequestDto(request.reason, request.consequenceConfirmed),
                ),
                accessToken,
                decode = DistributionJson::decodeTakedowns,
                headers = idempotencyHeaders(request.idempotencyKey),
            )
        }

        override suspend fun listRelatedReleases(page: Int, pageSize: Int): DistributionPage<DistributionRelatedRelease> =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/related-releases?page=$page&page_size=$pageSize",
                null,
                accessToken,
                decode = DistributionJson::decodeRelatedReleases,
            )
    }

    suspend fun registerPush(
        installationId: String,
        pushToken: String,
        accessToken: String,
    ) {
        val method = HttpMethod.Put
        val path = "/api/mobile/v1/push-registrations/${installationId.encodeURLParameter()}"
        // The platform is fixed. The push token is quoted with quoteJson because it is placed
        // directly into the raw JSON text.
        val body = """{"platform":"android","push_token":${pushToken.quoteJson()}}"""
        // The server has to acknowledge the registration explicitly.
        val validate: (RecoveryAcknowledgement) -> Unit = { require(it.acknowledged) }
        val response = transport.execute(method, path, body, accessToken)
        // Only 200 counts as success. Any other status, including other 2xx codes, is turned into
        // an ApiFailure from the error body.
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        // Cancellation is rethrown unchanged so coroutine cancellation still propagates. Every
        // other failure becomes AppError.Unexpected. This covers malformed JSON and the require in
        // validate failing when acknowledged is false.
        try {
            // The decoded data is not returned. This line exists only so decoding and validate run
            // and can throw.
            json.decodeFromString<ApiEnvelope<RecoveryAcknowledgement>>(response.body).toDomain(validate).data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull(response)))
        }
    }
}
