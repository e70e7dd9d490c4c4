package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.ApiEnvelope
import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.core.model.DashboardDto
import com.garrimex.mobile.core.model.toDomain
import com.garrimex.mobile.feature.companion.Phase1Result
import com.garrimex.mobile.feature.dashboard.RankingQuery
import com.garrimex.mobile.feature.dashboard.RankingResult
import com.garrimex.mobile.feature.dashboard.RankingsDto
import com.garrimex.mobile.feature.finance.FinanceResult
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import java.util.concurrent.CancellationException
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer

@OptIn(ExperimentalSerializationApi::class)
internal class MobileApiService(
    private val transport: MobileHttpTransport,
    private val json: Json,
) {
    suspend fun dashboard(accessToken: String): Dashboard =
        request(
            method = HttpMethod.Get,
            path = "/api/mobile/v1/dashboard",
            body = null,
            accessToken = accessToken,
            successStatus = 200,
            mapper = { dto: DashboardDto -> dto.toDomain() },
        )

    suspend fun rankings(
        accessToken: String,
        query: RankingQuery,
    ): RankingResult {
        // A null currency adds nothing to the query. A value is URL-encoded, so "EUR" becomes
        // "&currency=EUR".
        val currency = query.currency?.let { "&currency=${it.encodeURLParameter()}" }.orEmpty()
        return request(
            method = HttpMethod.Get,
            path = "/api/mobile/v1/dashboard/rankings?kind=${query.kind.wire}&period=${query.period.wire}$currency",
            body = null,
            accessToken = accessToken,
            successStatus = 200,
            mapper = { dto: RankingsDto -> dto.toDomain() },
        )
    }

    private suspend inline fun <reified Wire, Result> request(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        successStatus: Int,
        noinline mapper: (Wire) -> Result,
    ): Result {
        val response = transport.execute(method, path, body, accessToken)
        // The status must match exactly, so a 204 on an endpoint expecting 200 is treated as an
        // error, not decoded.
        if (response.status != successStatus) throw ApiFailure(response.toAppError(json))
        return try {
            // The payload serializer is built from the reified Wire type, so each call site picks
            // its DTO through the mapper's parameter type. Malformed JSON, a missing envelope
            // field or a throwing mapper all end up as Unexpected.
            json.decodeFromString(ApiEnvelope.serializer(json.serializersModule.serializer<Wire>()), response.body)
                .toDomain(mapper)
                .data
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    internal suspend fun <T> phaseGet(path: String, accessToken: String, decode: (String) -> T): Phase1Result<T> =
        phaseRequest(HttpMethod.Get, path, null, accessToken, decode)

    internal suspend fun <T> phasePost(path: String, body: String, accessToken: String, decode: (String) -> T): Phase1Result<T> =
        phaseRequest(HttpMethod.Post, path, body, accessToken, decode)

    private suspend fun <T> financeGet(path: String, accessToken: String, decode: (String) -> T): FinanceResult<T> =
        financeRequest(HttpMethod.Get, path, null, accessToken, decode)

    private suspend fun <T> financePost(
        path: String,
        body: String,
        accessToken: String,
        decode: (String) -> T,
        additionalHeaders: Map<String, String> = emptyMap(),
    ): FinanceResult<T> = financeRequest(HttpMethod.Post, path, body, accessToken, decode, additionalHeaders)

    private suspend fun <T : Any> intakeRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decode: (String) -> T,
        additionalHeaders: Map<String, String>,
    ): T {
        val response = transport.execute(method, path, body, accessToken, additionalHeaders)
        // The literal error code is asserted, never inferred from the status alone.
        if (response.status == 409 && runCatching {
                // A non-object body or a missing "error" object makes the cast throw, which
                // runCatching turns into false. Such a 409 then falls through to the generic
                // status mapping below.
                val error = (json.parseToJsonElement(response.body) as JsonObject)["error"] as JsonObject
                (error["code"] as? JsonPrimitive)?.content == "idempotency_conflict"
            }.getOrDefault(false)
        ) throw ApiFailure(
            AppError.Conflict(
                "Submission identity was already used with different details.",
                response.validResponseRequestIdOrNull().orEmpty(),
            )
        )
        // Unlike request, any 2xx status is accepted here.
        if (response.status !in 200..299) throw ApiFailure(response.toAppError(json))
        return try {
            decode(response.body)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    internal suspend fun <T> growthGet(path: String, accessToken: String, decode: (String) -> T): T = growthRequest(HttpMethod.Get, path, null, accessToken, decode)

    // Growth responses are not enveloped; decode failures on a 2xx are
    // reported as Unexpected, other failures map by HTTP status.
    internal suspend fun <T> growthRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decode: (String) -> T,
        additionalHeaders: Map<String, String> = emptyMap(),
    ): T {
        val response = transport.execute(method, path, body, accessToken, additionalHeaders)
        if (response.status !in 200..299) throw ApiFailure(response.toAppError(json))
        return try {
            decode(response.body)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

}
