/*
 * Request and response plumbing for a com.sun.net.httpserver backend. Req wraps an HttpExchange
 * with helpers for the query, path params and body, Resp holds the status, bytes and headers, and
 * ok, okMeta and raw wrap data in JSON envelopes. The validation helpers throw ApiException, which
 * errorResp turns into an error body with a code, a message capped at 255 characters, a request id
 * and, for validation_failed, per-field messages. obj and toJson build kotlinx JsonObjects from
 * Kotlin values, turning unknown types into strings with toString, and the JsonObject extensions
 * read typed fields. Clock shifts Instant.now by a settable offset truncated to seconds, and Page
 * slices a list by a 1-based page number.
 */
package stubs

import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.longOrNull

// HTTP plumbing of the stub backend: requests, responses, the JSON builders and the error bodies
// that the app's decoders read (RawResponse.toAppError).

private val UUID_PATTERN =
    Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

fun isUuid(value: String?): Boolean = value != null && UUID_PATTERN.matches(value)

/** An error the app reads as `{"error":{"code","message","request_id"}}` with this status. */
class ApiException(
    val status: Int,
    val code: String,
    override val message: String,
    val fields: Map<String, List<String>>? = null,
    val retryAfter: Long? = null,
) : RuntimeException(message)

fun notFound(): Nothing = throw ApiException(404, "not_found", "The requested resource was not found.")
fun conflict(message: String): Nothing = throw ApiException(409, "conflict", message)
fun forbidden(message: String = "You do not have access to this resource."): Nothing =
    throw ApiException(403, "forbidden", message)
fun invalid(fields: Map<String, List<String>>, message: String = "Some fields need attention."): Nothing =
    throw ApiException(422, "validation_failed", message, fields)
fun invalid(field: String, message: String): Nothing = invalid(mapOf(field to listOf(message)))

class Req(
    val exchange: HttpExchange,
    val method: String,
    val path: String,
    val query: Map<String, List<String>>,
    val body: ByteArray,
    val origin: String,
) {
    /** The client's X-Request-ID when it is a UUID, else a fresh one: echoed in meta and errors. */
    val requestId: String =
        exchange.requestHeaders.getFirst("X-Request-ID")?.takeIf(::isUuid) ?: UUID.randomUUID().toString()
    var params: Map<String, String> = emptyMap()

    fun header(name: String): String? = exchange.requestHeaders.getFirst(name)
    fun q(name: String): String? = query[name]?.firstOrNull()
    fun qAll(name: String): List<String> = query[name].orEmpty()
    fun p(name: String): String = params.getValue(name)
    fun int(name: String, default: Int, min: Int = 1, max: Int = Int.MAX_VALUE): Int {
        val raw = q(name) ?: return default
        val value = raw.toIntOrNull() ?: invalid(name, "must be a whole number")
        if (value < min || value > max) invalid(name, "is out of range")
        return value
    }
    fun text(): String = String(body, StandardCharsets.UTF_8)

    /** The request body as a JSON object; a missing or malformed one is a validation failure. */
    fun json(): JsonObject {
        val text = text()
        if (text.isBlank()) return JsonObject(emptyMap())
        return runCatching { Json.parse(text) as JsonObject }
            .getOrElse { invalid("body", "must be a JSON object") }
    }

    val bearer: String?
        get() = header("Authorization")?.takeIf { it.startsWith("Bearer ") }?.removePrefix("Bearer ")?.trim()
}

class Resp(
    val status: Int,
    val body: ByteArray,
    val contentType: String = "application/json; charset=utf-8",
    val headers: Map<String, String> = emptyMap(),
)

fun jsonResp(status: Int, value: JsonElement, headers: Map<String, String> = emptyMap()) =
    Resp(status, value.toString().toByteArray(StandardCharsets.UTF_8), headers = headers)

/** The standard `{"data": ..., "meta": {"request_id": ...}}` envelope. */
fun Req.ok(data: Any?, status: Int = 200): Resp =
    jsonResp(status, obj("data" to data, "meta" to obj("request_id" to requestId)))

/** An envelope with a meta that carries more than the request id. */
fun Req.okMeta(data: Any?, meta: Map<String, Any?>, status: Int = 200): Resp =
    jsonResp(status, obj("data" to data, "meta" to obj(mapOf("request_id" to requestId) + meta)))

fun Req.raw(value: Any?, status: Int = 200): Resp = jsonResp(status, toJson(value))

fun errorResp(req: Req?, e: ApiException): Resp {
    val rid = req?.requestId ?: UUID.randomUUID().toString()
    val error = linkedMapOf<String, Any?>("code" to e.code, "message" to e.message.take(255), "request_id" to rid)
    if (e.code == "validation_failed") error["fields"] = e.fields.orEmpty()
    val headers = buildMap {
        put("X-Request-ID", rid)
        e.retryAfter?.let { put("Retry-After", it.toString()) }
    }
    return jsonResp(e.status, obj("error" to error), headers)
}

// ---- JSON building ----

object Json {
    val parser = kotlinx.serialization.json.Json { isLenient = false }
    fun parse(text: String): JsonElement = parser.parseToJsonElement(text)
}

fun toJson(value: Any?): JsonElement = when (value) {
    null -> JsonNull
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
    is Iterable<*> -> JsonArray(value.map(::toJson))
    is Array<*> -> JsonArray(value.map(::toJson))
    else -> JsonPrimitive(value.toString())
}

fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject(linkedMapOf(*pairs).mapValues { toJson(it.value) })
fun obj(map: Map<String, Any?>): JsonObject = JsonObject(map.mapValues { toJson(it.value) })
fun arr(items: Iterable<Any?>): JsonArray = JsonArray(items.map(::toJson))

/** Copy of this object with keys set (null values included) and keys removed. */
fun JsonObject.with(vararg pairs: Pair<String, Any?>): JsonObject =
    JsonObject(LinkedHashMap(this).apply { pairs.forEach { (k, v) -> put(k, toJson(v)) } })
fun JsonObject.without(vararg keys: String): JsonObject = JsonObject(this.filterKeys { it !in keys })
fun JsonObject.only(vararg keys: String): JsonObject = JsonObject(this.filterKeys { it in keys })

fun JsonObject.str(key: String): String? = (this[key] as? JsonPrimitive)?.takeIf { it !is JsonNull }?.contentOrNull
fun JsonObject.s(key: String): String = str(key) ?: error("missing $key")
fun JsonObject.bool(key: String): Boolean? = (this[key] as? JsonPrimitive)?.takeIf { !it.isString }?.booleanOrNull
fun JsonObject.int(key: String): Int? = (this[key] as? JsonPrimitive)?.takeIf { !it.isString }?.intOrNull
fun JsonObject.long(key: String): Long? = (this[key] as? JsonPrimitive)?.takeIf { !it.isString }?.longOrNull
fun JsonObject.o(key: String): JsonObject? = this[key] as? JsonObject
fun JsonObject.a(key: String): List<JsonElement> = (this[key] as? JsonArray).orEmpty()
fun JsonObject.objs(key: String): List<JsonObject> = a(key).filterIsInstance<JsonObject>()
fun JsonObject.strs(key: String): List<String> = a(key).mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
fun JsonObject.has(key: String): Boolean = containsKey(key)

/** A required string field of a request body; absent, null or not a string is a validation failure. */
fun JsonObject.reqStr(key: String): String {
    val p = this[key] as? JsonPrimitive
    if (p == null || p is JsonNull || !p.isString) invalid(key, "is required")
    return p.content
}
fun JsonObject.reqBool(key: String): Boolean {
    val p = this[key] as? JsonPrimitive
    if (p == null || p.isString || p.booleanOrNull == null) invalid(key, "must be true or false")
    return p.booleanOrNull!!
}

// ---- time ----

object Clock {
    /** Shift applied to the server clock (seconds), settable through the control endpoint. */
    @Volatile var offsetSeconds: Long = 0
    fun now(): Instant = Instant.now().plusSeconds(offsetSeconds).truncatedTo(ChronoUnit.SECONDS)
    fun today(): LocalDate = LocalDate.ofInstant(now(), ZoneOffset.UTC)
}

private val TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC)
fun ts(i: Instant): String = TS.format(i)
fun parseTs(s: String?): Instant? = s?.let { runCatching { Instant.parse(it) }.getOrNull() }
fun parseDate(s: String?): LocalDate? = s?.let { runCatching { LocalDate.parse(it) }.getOrNull() }

fun decodeQuery(raw: String?): Map<String, List<String>> {
    if (raw.isNullOrEmpty()) return emptyMap()
    val out = linkedMapOf<String, MutableList<String>>()
    raw.split('&').filter { it.isNotEmpty() }.forEach { part ->
        val name = URLDecoder.decode(part.substringBefore('='), StandardCharsets.UTF_8)
        val value = URLDecoder.decode(part.substringAfter('=', ""), StandardCharsets.UTF_8)
        out.getOrPut(name) { mutableListOf() }.add(value)
    }
    return out
}

fun randomToken(bytes: Int = 24): String {
    val b = ByteArray(bytes)
    java.security.SecureRandom().nextBytes(b)
    return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(b)
}

fun randomAlnum(length: Int): String {
    val chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789"
    val r = java.security.SecureRandom()
    return (1..length).map { chars[r.nextInt(chars.length)] }.joinToString("")
}

/** A page of [items]: 1-based [page], [size] per page. */
class Page<T>(all: List<T>, val page: Int, val size: Int) {
    val total = all.size
    val totalPages = if (total == 0) 1 else (total + size - 1) / size
    val items: List<T> = all.drop((page - 1).toLong().times(size).coerceAtMost(Int.MAX_VALUE.toLong()).toInt()).take(size)
    val hasNext = page.toLong() * size < total
}
