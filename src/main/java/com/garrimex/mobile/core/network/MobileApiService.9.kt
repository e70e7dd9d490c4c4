package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.Phase1Failure
import com.garrimex.mobile.feature.companion.Phase1Result
import com.garrimex.mobile.feature.distribution.DistributionDraft
import com.garrimex.mobile.feature.distribution.DistributionJson
import com.garrimex.mobile.feature.finance.FinanceResult
import io.ktor.http.HttpMethod
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.Json

// Request helpers that run a call through the transport and map the response or failure to a
// result, for phase, finance and distribution requests.
class MobileApiService internal constructor(
    internal val transport: MobileHttpTransport,
    internal val json: Json
) {
    internal suspend fun phaseUnit(
        method: HttpMethod,
        path: String,
        accessToken: String
    ): Phase1Result<Unit> = try {
        val response = transport.execute(method, path, body = null, accessToken)
        when (response.status) {
            in 200..299 -> Phase1Result.Success(Unit)
            else -> Phase1Result.Failure(response.toAppError(json).toPhase1Failure())
        }
    } catch (cause: CancellationException) {
        // Rethrown ahead of the Throwable catch so coroutine cancellation propagates instead of
        // becoming a failure result.
        throw cause
    } catch (failure: ApiFailure) {
        // ApiFailure carries an AppError from the transport, and catching it before Throwable
        // keeps that error instead of a generic one.
        Phase1Result.Failure(failure.error.toPhase1Failure())
    } catch (throwable: Throwable) {
        // With no decode step here, any other throwable comes from the transport, so it is
        // reported as Network.
        Phase1Result.Failure(Phase1Failure.Network)
    }

    internal suspend fun <T> phaseRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decode: (String) -> T,
        headers: Map<String, String> = emptyMap()
    ): Phase1Result<T> = try {
        val response = transport.execute(method, path, body, accessToken, headers)
        when (response.status) {
            in 200..299 -> Phase1Result.Success(decode(response.body))
            else -> Phase1Result.Failure(response.toAppError(json).toPhase1Failure())
        }
    } catch (cause: CancellationException) {
        throw cause
    } catch (failure: ApiFailure) {
        Phase1Result.Failure(failure.error.toPhase1Failure())
    } catch (_: Throwable) {
        // The try also covers decode, so a malformed 2xx body ends here as Unexpected, not
        // Network.
        Phase1Result.Failure(Phase1Failure.Unexpected)
    }

    private suspend fun <T> financeRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decode: (String) -> T,
        headers: Map<String, String> = emptyMap()
    ): FinanceResult<T> = try {
        val response = transport.execute(method, path, body, accessToken, headers)
        when (response.status) {
            in 200..299 -> FinanceResult.Success(decode(response.body))
            else -> FinanceResult.Failure(response.toAppError(json))
        }
    } catch (cause: CancellationException) {
        throw cause
    } catch (failure: ApiFailure) {
        FinanceResult.Failure(failure.error)
    } catch (_: Throwable) {
        FinanceResult.Failure(AppError.Unexpected())
    }

    private suspend fun distributionRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        headers: Map<String, String> = emptyMap()
    ): DistributionDraft {
        // Transport exceptions are not caught here and reach the caller unchanged.
        val response = transport.execute(method, path, body, accessToken, headers)
        // Any status outside 200..299, such as 304 or 404, fails before the body is decoded.
        if (response.status !in 200..299) throw ApiFailure(response.toAppError(json))
        return try {
            DistributionJson.decodeDraftWorkspace(response.body)
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Throwable) {
            // Only decode failures reach here, and the request id is kept when the response has a
            // valid one.
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull())
            )
        }
    }

    /**
     * Same transport and error handling as [distributionRequest], but the 2xx body is
     * decoded by the caller-supplied [decode].
     */
    private suspend fun <T> distributionValueRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decode: (String) -> T,
        headers: Map<String, String> = emptyMap()
    ): T {
        // As in distributionRequest, transport exceptions propagate and only decode failures are
        // wrapped below.
        val response = transport.execute(method, path, body, accessToken, headers)
        if (response.status !in 200..299) throw ApiFailure(response.toAppError(json))
        return try {
            decode(response.body)
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Throwable) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull())
            )
        }
    }
}
