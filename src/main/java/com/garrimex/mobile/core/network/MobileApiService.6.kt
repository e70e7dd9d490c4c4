package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.ApiEnvelope
import com.garrimex.mobile.core.model.AuthenticatedSession
import com.garrimex.mobile.core.model.GoogleChallengeDto
import com.garrimex.mobile.core.model.SessionDto
import com.garrimex.mobile.core.model.SignInRequestDto
import com.garrimex.mobile.core.model.toDomain
import com.garrimex.mobile.feature.auth.GoogleChallenge
import com.garrimex.mobile.feature.companion.PasswordChangeRequest
import com.garrimex.mobile.feature.companion.Phase1Json

import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import java.util.concurrent.CancellationException

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class MobileApiService(
    private val transport: MobileHttpTransport,
    private val json: Json,
) {

    suspend fun removePush(installationId: String, accessToken: String) {
        transport
            .execute(
                HttpMethod.Delete,
                "/api/mobile/v1/push-registrations/${installationId.encodeURLParameter()}",
                null,
                accessToken,
            )
            .decode(json, RecoveryAcknowledgement.serializer()) {
                // Anything but an exact true, including a missing (null) flag, is rejected.
                require(it.acknowledged == true)
            }
    }

    suspend fun recoverPassword(email: String) {
        transport
            .execute(
                HttpMethod.Post,
                "/api/mobile/v1/security/password-recovery",
                json.encodeToString(
                    MapSerializer(String.serializer(), String.serializer()),
                    mapOf("email" to email),
                ),
                null,
            )
            .decode(json, RecoveryAcknowledgement.serializer(), expectedStatus = 202) {
                // Anything but an exact true, including a missing (null) flag, is rejected.
                require(it.acknowledged == true)
            }
    }

    suspend fun changePasswordSession(
        input: PasswordChangeRequest,
        accessToken: String,
    ): AuthenticatedSession =
        transport
            .execute(
                HttpMethod.Post,
                "/api/mobile/v1/security/password",
                Phase1Json.encodePasswordChange(input),
                accessToken,
            )
            .decode(json, SessionDto.serializer(), map = SessionDto::toDomain)

    /**
     * Sent without an access token; success requires 201.
     */
    suspend fun signIn(email: String, password: String): AuthenticatedSession =
        transport
            .execute(
                HttpMethod.Post,
                "/api/mobile/v1/session",
                json.encodeToString(SignInRequestDto(email, password)),
                null,
            )
            .decode(json, SessionDto.serializer(), expectedStatus = 201, map = SessionDto::toDomain)

    suspend fun googleChallenge(): GoogleChallenge =
        transport
            .execute(HttpMethod.Post, "/api/mobile/v1/google/challenge", null, null)
            .decode(json, GoogleChallengeDto.serializer(), map = GoogleChallengeDto::toDomain)

}

// Fails with the server's error when the status differs, and with an unexpected error when the envelope can't be read.
private fun <T, R> RawResponse.decode(
    json: Json,
    serializer: KSerializer<T>,
    expectedStatus: Int = 200,
    map: (T) -> R,
): R {
    // Only this exact status counts as success, so any other code is reported as the server's
    // error, even another 2xx such as 200 where 201 is expected.
    if (status != expectedStatus) {
        throw ApiFailure(toAppError(json))
    }
    return try {
        json.decodeFromString(ApiEnvelope.serializer(serializer), body).toDomain(map).data
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull()))
    }
}
