package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.ApiEnvelope
import java.util.Locale
import kotlinx.serialization.json.Json

/**
 * Normalized low-level response observed from the network client.
 *
 * [body] is the already-read response body.
 */
class RawResponse(val status: Int, val body: String, headers: Map<String, List<String>>) {
    /**
     * Names differing only in case merge under one lowercase key, values appended in input order;
     * "Set-Cookie" [a] and "set-cookie" [b] give "set-cookie" [a, b].
     */
    val headers: Map<String, List<String>> = buildMap {
        headers.forEach { (name, values) ->
            val key = name.lowercase(Locale.ROOT)
            put(key, getOrDefault(key, emptyList()) + values)
        }
    }

    /**
     * Returns the first value of an HTTP header using one normalized case-insensitive contract.
     */
    fun header(name: String): String? = headerValues(name).firstOrNull()

    /**
     * Returns every value of an HTTP header, matched case-insensitively.
     */
    fun headerValues(name: String): List<String> = headers[name.lowercase(Locale.ROOT)].orEmpty()

    /**
     * Decodes with the strict mobileJson by default, so unknown or malformed fields throw instead
     * of being dropped.
     */
    inline fun <reified T> decodeEnvelope(json: Json = mobileJson): ApiEnvelope<T> =
        json.decodeFromString(body)
}
