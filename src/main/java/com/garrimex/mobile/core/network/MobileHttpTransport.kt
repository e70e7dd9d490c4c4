package com.garrimex.mobile.core.network

import io.ktor.http.HttpMethod

interface MobileHttpTransport {
    suspend fun execute(
        method: HttpMethod,
        path: String,
        body: String? = null,
        accessToken: String? = null,
    ): RawResponse

    /**
     * By default the headers are dropped and the call goes to the four-argument execute. A
     * transport must override this for headers such as Idempotency-Key to be sent.
     */
    suspend fun execute(
        method: HttpMethod,
        path: String,
        body: String? = null,
        accessToken: String? = null,
        headers: Map<String, String>,
    ): RawResponse = execute(method, path, body, accessToken)

    // Multipart/form-data cannot go through the JSON string `body` of `execute`;
    // this method sends the multipart request as raw bytes. The default
    // implementation cannot express multipart and fails with an unexpected error.
    suspend fun uploadProfileAvatar(
        fields: List<Pair<String, String>>,
        bytes: ByteArray,
        contentType: String,
        accessToken: String,
    ): RawResponse = throw ApiFailure(AppError.Unexpected())
}
