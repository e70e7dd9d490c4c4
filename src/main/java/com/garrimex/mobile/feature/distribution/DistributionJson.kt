/*
 * Decodes distribution API response strings into app models through one strict Json instance. Each
 * decoder parses a data-plus-meta envelope into DTOs and then maps the DTO fields into the
 * matching model. The paged decoders also copy the paging fields from meta into a
 * DistributionPage. The draft and paged decoders reject a request_id that does not match
 * DISTRIBUTION_UUID, and the others pass the envelope through requireRequestId before mapping.
 * Malformed JSON throws instead of yielding a partial result.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

object DistributionJson {
    /**
     * Strict settings: unknown keys, lenient syntax such as unquoted strings, and nulls or unknown
     * enum values in non-null fields all fail, and with explicitNulls a missing nullable field
     * without a default is also an error.
     */
    private val json = Json {
        ignoreUnknownKeys = false
        explicitNulls = true
        isLenient = false
        coerceInputValues = false
    }

    fun decodeDraftWorkspace(value: String): DistributionDraft =
        json.decodeFromString<DistributionEnvelope<DistributionDraftDto>>(value).also {
            // The check runs only after the whole payload has parsed, so a bad request_id throws
            // IllegalArgumentException rather than a serialization error.
            require(DISTRIBUTION_UUID.matches(it.meta.requestId)) { "request_id must be a UUID" }
        }.data.toModel()

    fun decodeUploadIntent(value: String): DistributionUploadIntent =
        json.decodeFromString<DistributionEnvelope<DistributionUploadIntentDto>>(value)
            .requireRequestId()
            .data.let {
                // Built positionally, so the argument order must match the
                // DistributionUploadIntent constructor.
                DistributionUploadIntent(
                    it.id,
                    it.purpose,
                    it.expiresAt,
                    it.uploadUrl,
                    it.headers,
                )
            }

    fun decodeReview(value: String): DistributionReview =
        json.decodeFromString<DistributionEnvelope<DistributionReviewDto>>(value)
            .requireRequestId()
            .data.let {
                // Blockers keep the server's order, and an empty list maps to an empty blockers
                // list.
                DistributionReview(
                    blockers = it.blockers.map { blocker ->
                        DistributionReadinessBlocker(
                            blocker.code, blocker.screen, blocker.message,
                        )
                    },
                    latestReviewNote = it.latestReviewNote,
                )
            }

    fun decodeDestinations(value: String): List<DestinationOption> =
        json.decodeFromString<DistributionEnvelope<DistributionDestinationDataDto>>(value)
            .requireRequestId()
            .data.items.map { DestinationOption(it.id, it.name, it.scope) }

    fun decodeCollaborators(value: String): List<DistributionCollaborator> =
        json.decodeFromString<DistributionEnvelope<DistributionCollaboratorDataDto>>(value)
            .requireRequestId()
            .data.items.map {
                DistributionCollaborator(it.id, it.displayName, it.roleHint)
            }

    /**
     * Reads the paged envelope, whose meta carries paging fields alongside request_id; the page is
     * built first, but a bad id still throws before it is returned.
     */
    fun decodeTakedowns(
        value: String,
    ): DistributionPage<DistributionTakedown> =
        json.decodeFromString<DistributionPageEnvelope<DistributionTakedownDataDto>>(value)
            .let { envelope ->
                DistributionPage(
                    envelope.data.items.map {
                        DistributionTakedown(it.id, it.releaseRowId, it.status, it.requestedAt)
                    },
                    envelope.meta.currentPage,
                    envelope.meta.pageSize,
                    envelope.meta.hasNextPage,
                    envelope.meta.totalPages,
                ).also {
                    require(DISTRIBUTION_UUID.matches(envelope.meta.requestId)) { "request_id must be a UUID" }
                }
            }

    /**
     * Same shape as decodeTakedowns, differing only in the DTO and the item mapping.
     */
    fun decodeRelatedReleases(
        value: String,
    ): DistributionPage<DistributionRelatedRelease> =
        json.decodeFromString<DistributionPageEnvelope<DistributionRelatedReleasesDataDto>>(value)
            .let { envelope ->
                DistributionPage(
                    envelope.data.items.map {
                        DistributionRelatedRelease(it.id, it.title, it.role, it.status)
                    },
                    envelope.meta.currentPage,
                    envelope.meta.pageSize,
                    envelope.meta.hasNextPage,
                    envelope.meta.totalPages,
                ).also {
                    require(DISTRIBUTION_UUID.matches(envelope.meta.requestId)) { "request_id must be a UUID" }
                }
            }
}
