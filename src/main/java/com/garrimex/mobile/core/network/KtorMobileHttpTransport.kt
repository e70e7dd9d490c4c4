/*
 * Sends mobile API requests through a Ktor HttpClient and returns each response as a RawResponse
 * holding the status, the body text and every header with its list of values. The constructor
 * checks the platform metadata and the base URL once, and every request reuses the normalized
 * base. Each call creates a fresh request ID and checks that it has UUID shape before anything is
 * sent. Each request then carries the ID, app version, platform and installation headers.
 * IOException is turned into ApiFailure(AppError.Network()), while cancellation is rethrown. Only
 * the general execute reports its method, path, status, outcome and duration to the logger.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.platform.PlatformMetadata
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.header
import io.ktor.client.request.patch
import io.ktor.client.request.request
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import kotlin.time.TimeSource

class KtorMobileHttpTransport(
    baseUrl: String,
    private val platformMetadata: PlatformMetadata,
    private val client: HttpClient = platformHttpClient(),
    private val requestIdGenerator: RequestIdGenerator = UuidRequestIdGenerator,
    private val logger: SafeNetworkLogger = SafeNetworkLogger.None,
) : MobileHttpTransport {
    /**
     * The base URL is normalized at construction, so a bad base URL makes creating the transport
     * fail rather than a later request.
     */
    private val normalizedBaseUrl = normalizeBaseUrl(baseUrl)

    init {
        // The app version must be 1 to 50 characters long. A violation throws
        // IllegalArgumentException from the constructor.
        require(platformMetadata.appVersion.isNotEmpty() && platformMetadata.appVersion.length <= 50) {
            "App version is outside the transport contract"
        }
        require(platformMetadata.platform == "android" || platformMetadata.platform == "ios") {
            "Platform is outside the transport contract"
        }
        require(INSTALLATION_ID_PATTERN.matches(platformMetadata.installationId)) {
            "Installation ID must be a UUID"
        }
    }

    /**
     * Delegates with an empty map, so only the standard headers are sent.
     */
    override suspend fun execute(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String?,
    ): RawResponse = execute(method, path, body, accessToken, emptyMap())

    override suspend fun uploadProfileAvatar(
        fields: List<Pair<String, String>>,
        bytes: ByteArray,
        contentType: String,
        accessToken: String,
    ): RawResponse {
        // 5 * 1024 * 1024 is 5,242,880 bytes. Empty or larger payloads throw before any request is
        // built.
        require(bytes.isNotEmpty() && bytes.size <= 5 * 1024 * 1024)
        // The content type decides the file extension, so image/jpeg becomes avatar.jpg. Any other
        // type throws IllegalStateException.
        val extension = when (contentType) {
            "image/png" -> "png"
            "image/jpeg" -> "jpg"
            "image/webp" -> "webp"
            else -> error("Unsupported avatar type")
        }
        val requestId = requestIdGenerator.nextRequestId()
        // The generated ID is checked before use. A malformed ID throws IllegalArgumentException
        // and no request is sent.
        require(REQUEST_ID_PATTERN.matches(requestId))
        return try {
            client.patch("$normalizedBaseUrl/api/mobile/v1/account/profile") {
                header("X-Request-ID", requestId)
                header("X-App-Version", platformMetadata.appVersion)
                header("X-Platform", platformMetadata.platform)
                header("X-Installation-ID", platformMetadata.installationId)
                header(HttpHeaders.Authorization, "Bearer $accessToken")
                setBody(
                    MultiPartFormDataContent(
                        formData {
                            // Caller fields are appended in list order, ahead of the avatar file
                            // part.
                            fields.forEach { (name, value) -> append(name, value) }
                            append(
                                "avatar",
                                bytes,
                                Headers.build {
                                    append(HttpHeaders.ContentType, contentType)
                                    append(HttpHeaders.ContentDisposition, "filename=\"avatar.$extension\"")
                                },
                            )
                        },
                    ),
                )
            }.let { response ->
                RawResponse(
                    status = response.status.value,
                    body = response.body<String>(),
                    headers = response.headers.entries().associate { it.key to it.value },
                )
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown unchanged so that coroutine cancellation reaches the caller
            // instead of being mapped. Other non-IO exceptions also propagate unchanged.
            throw e
        } catch (e: IOException) {
            // Unlike the general execute, this path logs nothing before mapping the failure.
            throw ApiFailure(AppError.Network())
        }
    }

    override suspend fun execute(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String?,
        headers: Map<String, String>,
    ): RawResponse {
        // A missing leading slash is added, so "api/x" becomes "/api/x".
        val normalizedPath = normalizeApiPath(path)
        // Only the path without its query string is logged.
        val safePath = normalizedPath.substringBefore('?')
        val requestId = requestIdGenerator.nextRequestId()
        require(REQUEST_ID_PATTERN.matches(requestId)) {
            "Generated request ID must be an RFC 4122 UUID"
        }

        // A monotonic mark keeps the measured duration free of wall-clock changes. It covers both
        // sending the request and reading the body.
        val startedAt = TimeSource.Monotonic.markNow()
        return try {
            val response = client.request {
                this.method = method
                url("$normalizedBaseUrl$normalizedPath")
                header("X-Request-ID", requestId)
                header("X-App-Version", platformMetadata.appVersion)
                header("X-Platform", platformMetadata.platform)
                header("X-Installation-ID", platformMetadata.installationId)
                accessToken?.let { header(HttpHeaders.Authorization, "Bearer $it") }
                // Caller headers are added after the standard ones. A header with the same name is
                // appended rather than replacing the standard one.
                headers.forEach { (name, value) -> header(name, value) }
                // The JSON content type is set only when there is a body. A null body sends the
                // request without one.
                if (body != null) {
                    contentType(ContentType.Application.Json)
                    setBody(body)
                }
            }
            val raw = RawResponse(
                status = response.status.value,
                body = response.body<String>(),
                headers = response.headers.entries().associate { (name, values) -> name to values },
            )
            logger.log(
                method = method.value,
                path = safePath,
                status = raw.status,
                outcome = if (raw.status in 200..299) {
                    SafeNetworkOutcome.SUCCESS
                } else {
                    SafeNetworkOutcome.HTTP_ERROR
                },
                durationMillis = startedAt.elapsedNow().inWholeMilliseconds,
                requestId = requestId,
            )
            raw
        } catch (e: CancellationException) {
            throw e
        } catch (e: IOException) {
            // A transport failure has no status, so null is logged with NETWORK_ERROR before the
            // failure is mapped.
            logger.log(
                method = method.value,
                path = safePath,
                status = null,
                outcome = SafeNetworkOutcome.NETWORK_ERROR,
                durationMillis = startedAt.elapsedNow().inWholeMilliseconds,
                requestId = requestId,
            )
            throw ApiFailure(AppError.Network())
        }
    }
}

/**
 * Checks only the 8-4-4-4-12 hex shape in either letter case, not the UUID version or variant
 * bits.
 */
private val REQUEST_ID_PATTERN =
    Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

/**
 * The installation ID is a canonical 8-4-4-4-12 hex UUID.
 */
private val INSTALLATION_ID_PATTERN =
    Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

/**
 * Only an http(s) origin is accepted; trailing slashes are dropped so paths join with one slash.
 */
private fun normalizeBaseUrl(baseUrl: String): String {
    // Whitespace is trimmed first, then all trailing slashes are removed, so a base ending in "//"
    // loses both slashes.
    val trimmed = baseUrl.trim().trimEnd('/')
    // The prefix check is case-sensitive, so an uppercase scheme is rejected.
    require(trimmed.startsWith("https://") || trimmed.startsWith("http://")) {
        "Base URL must be an http(s) URL"
    }
    return trimmed
}

/**
 * Paths are joined to the base URL as they are, with a leading slash added when missing.
 */
private fun normalizeApiPath(path: String): String =
    if (path.startsWith("/")) path else "/$path"
