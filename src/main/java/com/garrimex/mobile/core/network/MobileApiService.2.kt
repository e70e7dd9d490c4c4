package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.ApiEnvelope
import com.garrimex.mobile.core.model.GoogleChallengeDto
import com.garrimex.mobile.core.model.toDomain
import com.garrimex.mobile.core.platform.approvedMobilePublicHosts
import com.garrimex.mobile.feature.account.GoogleSettings
import com.garrimex.mobile.feature.account.SessionRecord
import com.garrimex.mobile.feature.auth.GoogleChallenge
import com.garrimex.mobile.feature.releaseintake.IntakeArtistPage
import com.garrimex.mobile.feature.releaseintake.IntakeOptions
import com.garrimex.mobile.feature.releaseintake.IntakePendingRequest
import com.garrimex.mobile.feature.releaseintake.IntakeReceipt
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionPage
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeApi
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeJson
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json

class MobileApiService(
    private val transport: MobileHttpTransport,
    private val json: Json = mobileJson,
    private val allowedPublicHosts: Set<String> = approvedMobilePublicHosts
) {
    /**
     * Each call returns a new object bound to this access token, so a refreshed token needs a new
     * call.
     */
    fun releaseIntake(accessToken: String): ReleaseIntakeApi = object : ReleaseIntakeApi {
        override suspend fun submissions(cursor: String?): IntakeSubmissionPage {
            // A null cursor adds no query string and asks for the first page. A cursor is
            // URL-encoded so characters such as & or = stay inside its value.
            val suffix = cursor?.let { "?cursor=${it.encodeURLParameter()}" }.orEmpty()
            return growthGet("/api/mobile/v1/distribution/intakes$suffix", accessToken, ReleaseIntakeJson::decodeSubmissions)
        }

        override suspend fun options(): IntakeOptions =
            growthGet("/api/mobile/v1/distribution/intake-options", accessToken, ReleaseIntakeJson::decodeOptions)

        override suspend fun artists(query: String, page: Int): IntakeArtistPage =
            growthGet(
                "/api/mobile/v1/distribution/intake-artists?q=${query.trim().take(100).encodeURLParameter()}&page=${page.coerceIn(1, 10_000)}",
                accessToken,
                ReleaseIntakeJson::decodeArtists
            )

        // The request's idempotency key goes out as headers, and the pending payload is sent
        // unchanged as the body.
        override suspend fun submit(request: IntakePendingRequest): IntakeReceipt =
            intakeRequest(
                method = HttpMethod.Post,
                path = "/api/mobile/v1/distribution/intakes",
                body = request.payload,
                accessToken = accessToken,
                decode = ReleaseIntakeJson::decodeSubmit,
                headers = idempotencyHeaders(request.idempotencyKey)
            )

        override suspend fun receiptByClientSubmission(clientSubmissionId: String): IntakeReceipt =
            growthGet(
                "/api/mobile/v1/distribution/intakes/by-client-submission/${clientSubmissionId.encodeURLParameter()}",
                accessToken,
                ReleaseIntakeJson::decodeReceiptByClientSubmission
            )

        override suspend fun receipt(publicId: String): IntakeReceipt =
            growthGet("/api/mobile/v1/distribution/intakes/${publicId.encodeURLParameter()}", accessToken, ReleaseIntakeJson::decodeReceipt)
    }

    suspend fun accountSession(id: String, accessToken: String): SessionRecord {
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/security/sessions/${id.encodeURLParameter()}",
            null,
            accessToken
        )
        // Only status 200 counts as success. Any other status, including other 2xx codes, is
        // turned into an ApiFailure built from the response.
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        // Any decoding failure is reported as an unexpected error carrying the response's request id.
        return try {
            json.decodeFromString(ApiEnvelope.serializer(SessionRecord.serializer()), response.body)
                .toDomain { it: SessionRecord -> it }.data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull(response)))
        }
    }

    suspend fun accountGoogleChallenge(accessToken: String): GoogleChallenge {
        val response = transport.execute(
            HttpMethod.Post,
            "/api/mobile/v1/security/google/challenge",
            """{"purpose":"connect"}""",
            accessToken
        )
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        return try {
            json.decodeFromString(ApiEnvelope.serializer(GoogleChallengeDto.serializer()), response.body)
                .toDomain { dto: GoogleChallengeDto ->
                    GoogleChallenge(
                        purpose = dto.purpose,
                        expiresAt = dto.expires_at
                    )
                }.data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull(response)))
        }
    }

    suspend fun accountGoogleConnect(
        idToken: String,
        challengeToken: String,
        accessToken: String
    ): GoogleSettings {
        val response = transport.execute(
            HttpMethod.Post,
            "/api/mobile/v1/security/google/connect",
            """{"purpose":"connect","id_token":${quoteJson(idToken)},"challenge_token":${quoteJson(challengeToken)}}""",
            accessToken
        )
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        return try {
            json.decodeFromString(ApiEnvelope.serializer(GoogleSettings.serializer()), response.body)
                .toDomain { it: GoogleSettings -> it }.data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull(response)))
        }
    }

    suspend fun accountGoogle(accessToken: String): GoogleSettings {
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/security/google",
            null,
            accessToken
        )
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        return try {
            json.decodeFromString(ApiEnvelope.serializer(GoogleSettings.serializer()), response.body)
                .toDomain { it: GoogleSettings -> it }.data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull(response)))
        }
    }

}
