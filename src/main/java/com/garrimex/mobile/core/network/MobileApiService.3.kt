package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.ApiEnvelope
import com.garrimex.mobile.core.model.toDomain
import com.garrimex.mobile.feature.account.GoogleSettings
import com.garrimex.mobile.feature.account.LegalDocument
import com.garrimex.mobile.feature.account.LegalKind
import com.garrimex.mobile.feature.account.SessionHistory
import com.garrimex.mobile.feature.account.SupportContent
import com.garrimex.mobile.feature.companion.Phase1Api
import com.garrimex.mobile.feature.companion.Phase1Json
import com.garrimex.mobile.feature.growth.GrowthSupportOperations
import com.garrimex.mobile.feature.studio.StudioContent
import com.garrimex.mobile.feature.studio.StudioJson
import com.garrimex.mobile.feature.studio.StudioOperations
import io.ktor.http.HttpMethod
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json

class MobileApiService internal constructor(
    private val transport: MobileHttpTransport,
    private val json: Json,
) {
    suspend fun accountHistory(page: Int, accessToken: String): SessionHistory {
        // Pages are 1-based and capped at 9999; anything outside throws IllegalArgumentException
        // before any request.
        require(page in 1..9_999)
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/security/session-history?page=$page",
            null,
            accessToken,
        )
        // Only 200 counts as success; any other status, including other 2xx codes, is mapped
        // through toAppError and thrown.
        if (response.status != 200) throw ApiFailure(response.toAppError(json))
        return try {
            json.decodeFromString(ApiEnvelope.serializer(SessionHistory.serializer()), response.body)
                .toDomain { it }
                .data
        } catch (e: CancellationException) {
            // Cancellation is rethrown before the generic catch so a cancelled coroutine stops
            // instead of surfacing as an ApiFailure.
            throw e
        } catch (e: Exception) {
            // Any decode or envelope failure on a 200 response becomes Unexpected, keeping the
            // response's request id only when it is valid.
            throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull(response)))
        }
    }

    suspend fun accountSupport(locale: String, accessToken: String): SupportContent {
        // Only "en" and "my" are accepted; other locales fail here without a network call.
        require(locale in setOf("en", "my"))
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/support/content?locale=$locale",
            null,
            accessToken,
        )
        if (response.status != 200) throw ApiFailure(response.toAppError(json))
        return try {
            json.decodeFromString(ApiEnvelope.serializer(SupportContent.serializer()), response.body)
                .toDomain { it }
                .data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull(response)))
        }
    }

    suspend fun accountLegal(kind: LegalKind): LegalDocument {
        // Legal documents are fetched without an access token, and the path is the enum name in
        // lowercase.
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/legal/${kind.name.lowercase()}",
            null,
            null,
        )
        if (response.status != 200) throw ApiFailure(response.toAppError(json))
        return try {
            json.decodeFromString(ApiEnvelope.serializer(LegalDocument.serializer()), response.body)
                .toDomain { it }
                .data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull(response)))
        }
    }

    suspend fun accountGoogleChange(
        enabled: Boolean,
        disconnect: Boolean,
        password: String,
        accessToken: String,
    ): GoogleSettings {
        // Disconnecting sends DELETE with only the password, so enabled is ignored when disconnect
        // is true.
        val method = if (disconnect) HttpMethod.Delete else HttpMethod.Patch
        // The password goes through quoteJson so quotes or backslashes in it cannot break the
        // hand-built JSON body.
        val body = if (disconnect) "{\"current_password\":${quoteJson(password)}}"
        else "{\"login_enabled\":$enabled,\"current_password\":${quoteJson(password)}}"
        val response = transport.execute(method, "/api/mobile/v1/security/google", body, accessToken)
        if (response.status != 200) throw ApiFailure(response.toAppError(json))
        return try {
            json.decodeFromString(ApiEnvelope.serializer(GoogleSettings.serializer()), response.body)
                .toDomain { it }
                .data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull(response)))
        }
    }

    /**
     * The returned object captures this access token for every call it makes.
     */
    fun studio(accessToken: String): StudioOperations = object : StudioOperations {
        override suspend fun load(locale: String): StudioContent {
            require(locale in setOf("en", "my"))
            return growthGet(
                "/api/mobile/v1/studio?locale=$locale",
                accessToken,
                StudioLoadDecoder(StudioJson),
            )
        }

        override suspend fun setNotification(enabled: Boolean): Boolean = growthRequest(
            HttpMethod.Patch,
            "/api/mobile/v1/studio/notification",
            "{\"enabled\":$enabled}",
            accessToken,
            SetNotificationDecoder(StudioJson),
        )
    }

    fun growth(accessToken: String): GrowthSupportOperations = GrowthOperations(this, accessToken)

    suspend fun updateAccountLocale(owner: String, locale: String, accessToken: String) {
        require(locale in setOf("en", "my"))
        val profile = growthRequest(
            HttpMethod.Patch,
            "/api/mobile/v1/account/locale",
            "{\"locale\":${quoteJson(locale)},\"expected_creator_id\":${quoteJson(owner)}}",
            accessToken,
            decode = ProfileDecoder(Phase1Json),
        )
        // The server must echo back the locale that was requested.
        require(profile.locale == locale)
    }

    fun phase1(accessToken: String): Phase1Api = Phase1Operations(this, accessToken)
}
