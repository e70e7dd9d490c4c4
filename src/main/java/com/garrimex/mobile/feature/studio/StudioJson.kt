/*
 * Decodes studio content and notification-setting JSON responses into app models, checking more
 * than deserialization alone enforces. Each public function decodes a {"data": ...} envelope, then
 * re-parses the raw string as a JSON tree to confirm the "enabled" flag is a true boolean literal.
 * Any failed check throws.
 */
package com.garrimex.mobile.feature.studio

import com.garrimex.mobile.feature.growth.RemoteArtwork
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object StudioJson {
    /**
     * Unknown keys are skipped, but with coercion off, a null or invalid value for a non-null
     * field fails decoding instead of falling back to a default.
     */
    private val json: Json = Json { ignoreUnknownKeys = true; coerceInputValues = false }

    fun content(value: String): StudioContent {
        val payload = json.decodeFromString<ContentEnvelope>(value).data
        // Runs after the typed decode, so a malformed body fails in decodeFromString first; nested
        // selects data.notification.enabled.
        value.requireBoolean(nested = true)
        // For example, locale "fr", three photos or four capabilities each throw
        // IllegalArgumentException.
        require(payload.locale in setOf("en", "my") && payload.photos.size <= 2 && payload.capabilities.size <= 3)
        return StudioContent(
            locale = payload.locale,
            title = payload.title,
            description = payload.description,
            capabilities = payload.capabilities.map { StudioCapability(it.title, it.description) },
            photos = payload.photos.map {
                // One zero or negative dimension rejects the whole payload, not just that photo.
                require(it.width > 0 && it.height > 0)
                RemoteArtwork(it.url, it.expiresAt, it.width, it.height, it.alt)
            },
            enabled = payload.notification.enabled,
        )
    }

    fun notification(value: String): Boolean {
        // Here the literal check runs before decoding and reads data.enabled directly.
        value.requireBoolean(nested = false)
        return json.decodeFromString<NotificationEnvelope>(value).data.enabled
    }

    // Rejects payloads whose "enabled" flag is not a JSON boolean literal (e.g. the string "true").
    private fun String.requireBoolean(nested: Boolean) {
        // getValue throws if a key is absent, and jsonObject throws if the element is not an
        // object.
        val root = json.parseToJsonElement(this).jsonObject.getValue("data").jsonObject
        val enabled = if (nested) root.getValue("notification").jsonObject.getValue("enabled").jsonPrimitive
        else root.getValue("enabled").jsonPrimitive
        // isString rejects quoted values, and booleanOrNull rejects null, numbers and other
        // non-boolean literals.
        require(!enabled.isString && enabled.booleanOrNull != null)
    }

    @Serializable
    private data class ContentEnvelope(val data: Content)
    @Serializable
    private data class Content(
        val locale: String,
        val title: String,
        val description: String,
        val capabilities: List<Capability>,
        val photos: List<Photo>,
        val notification: Notification,
    )
    @Serializable
    private data class Capability(val title: String, val description: String)
    @Serializable
    private data class Photo(
        val url: String,
        @SerialName("expires_at")
        val expiresAt: String,
        val width: Int,
        val height: Int,
        val alt: String,
    )
    @Serializable
    private data class Notification(val enabled: Boolean)

    @Serializable
    private data class NotificationEnvelope(val data: Notification)
}
