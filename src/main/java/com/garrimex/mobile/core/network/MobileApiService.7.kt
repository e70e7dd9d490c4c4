package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.ApiEnvelope
import com.garrimex.mobile.core.model.AuthenticatedSession
import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.CreatorDto
import com.garrimex.mobile.core.model.GoogleSignInRequestDto
import com.garrimex.mobile.core.model.LogoutDto
import com.garrimex.mobile.core.model.RefreshRequestDto
import com.garrimex.mobile.core.model.SessionDto
import com.garrimex.mobile.core.model.Terms
import com.garrimex.mobile.core.model.TermsAcceptanceRequestDto
import com.garrimex.mobile.core.model.TermsDto
import com.garrimex.mobile.core.model.toDomain
import io.ktor.http.HttpMethod
import java.util.concurrent.CancellationException
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

// Suspend calls that sign in with Google, refresh the session, log out, read the
// current user and terms, and accept terms. Each sends a request through the
// transport, checks the expected status and decodes the reply envelope.
class MobileApiService(
    private val transport: MobileHttpTransport,
    private val json: Json,
) {
    suspend fun googleSignIn(
        idToken: String,
        challengeToken: String,
    ): AuthenticatedSession {
        val path = "/api/mobile/v1/google/session"
        val body = json.encodeToString(
            GoogleSignInRequestDto(
                idToken = idToken,
                challengeToken = challengeToken,
            ),
        )

        // Null as the last argument sends no access token, since no session exists yet.
        val response = transport.execute(HttpMethod.Post, path, body, null)

        // Sign-in expects exactly 201. Any other status, including 200, goes through toAppError.
        if (response.status != 201) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(SessionDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            // This is the type that coroutine cancellation uses, so it is rethrown before the
            // general catch below. Otherwise a cancelled call would surface as ApiFailure instead
            // of cancelling.
            throw error
        } catch (error: Exception) {
            // Any decode or mapping failure on an accepted status becomes Unexpected. It carries
            // the response's request id, which may be null.
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    suspend fun refresh(
        refreshToken: String,
    ): AuthenticatedSession {
        val path = "/api/mobile/v1/session/refresh"
        val body = json.encodeToString(
            RefreshRequestDto(refreshToken = refreshToken),
        )

        // The refresh token travels in the body, and no access token is passed, so this works
        // after the access token expires.
        val response = transport.execute(HttpMethod.Post, path, body, null)

        // Refresh, logout, me, terms and acceptTerms all require exactly 200. Other 2xx codes are
        // treated as errors.
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(SessionDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    suspend fun logout(
        accessToken: String,
    ) {
        val path = "/api/mobile/v1/session"
        // Logout sends no body. The access token alone identifies the session to end.
        val response = transport.execute(HttpMethod.Delete, path, null, accessToken)

        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        try {
            val envelope = json.decodeFromString(
                ApiEnvelope.serializer(LogoutDto.serializer()),
                response.body,
            )
            // The mapped value is discarded. Decoding still runs, so a 200 whose body is not a
            // valid LogoutDto envelope fails as Unexpected.
            envelope.toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    suspend fun me(
        accessToken: String,
    ): Creator {
        val path = "/api/mobile/v1/me"
        val response = transport.execute(HttpMethod.Get, path, null, accessToken)

        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(CreatorDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    suspend fun terms(
        accessToken: String,
    ): Terms {
        val path = "/api/mobile/v1/terms/current"
        val response = transport.execute(HttpMethod.Get, path, null, accessToken)

        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(TermsDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    suspend fun acceptTerms(
        accessToken: String,
        version: String,
    ): Terms {
        val path = "/api/mobile/v1/terms/accept"
        // accepted is always true. This call only records acceptance of the given version, never a
        // refusal.
        val body = json.encodeToString(
            TermsAcceptanceRequestDto(
                version = version,
                accepted = true,
            ),
        )

        val response = transport.execute(HttpMethod.Post, path, body, accessToken)

        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(TermsDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }
}
