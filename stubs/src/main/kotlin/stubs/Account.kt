/*
 * Serves the account, security, Google-link, support, legal and studio routes from the shared
 * State. Write handlers collect every failing field into one map and reject it whole before
 * changing anything.
 */
package stubs

import java.nio.charset.StandardCharsets
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

private val HHMM = Regex("^([01][0-9]|2[0-3]):[0-5][0-9]$")

/** A signed view URL (`SignedViewUrl`): our media route, valid for an hour. */
fun signedMedia(req: Req, name: String, purpose: String): JsonObject {
    val expires = Clock.now().plusSeconds(3600)
    return obj(
        "url" to "${req.origin}/media/${java.net.URLEncoder.encode(name, Charsets.UTF_8)}.png",
        "expires_at" to ts(expires),
        "purpose" to purpose,
    )
}

fun profileDto(state: State, req: Req): JsonObject {
    val c = state.creator
    val p = c.profile
    val avatar = c.avatar?.let { file ->
        val (url, expires) = state.download(req.origin, file, 3600)
        obj("url" to url, "expires_at" to ts(expires), "purpose" to (c.profile.str("avatar_purpose") ?: "approved_attachment"))
    }
    val options = p.objs("genre_options")
    val selected = p.strs("selected_genre_ids").mapNotNull { id -> options.firstOrNull { it.str("id") == id } }
    val releaseCount = state.releasesFor(c.id).size
    return obj(
        "public_id" to c.id,
        "display_name" to c.displayName,
        "email" to c.email,
        "locale" to c.locale,
        "avatar" to avatar,
        "social_links" to (p.o("social_links") ?: obj()),
        "name_mm" to p.str("name_mm"),
        "biography" to p.str("biography"),
        "biography_mm" to p.str("biography_mm"),
        "legal_name" to p.str("legal_name"),
        "phone" to p.str("phone"),
        "address" to p.str("address"),
        "selected_genres" to selected,
        "genre_options" to options,
        "release_count" to releaseCount,
        "melo_verified" to (p.bool("melo_verified") ?: false),
        "melo_follower_count" to p.str("melo_follower_count"),
        "melo_stream_count" to p.str("melo_stream_count"),
        "melo_profile_url" to p.str("melo_profile_url"),
    )
}

private val SOCIAL_KEYS = setOf("facebook", "instagram", "youtube", "tiktok", "spotify", "website", "x")

/** Applies a profile update (JSON body or multipart fields) after validating every field. */
private fun applyProfile(state: State, body: Map<String, Any?>) {
    val c = state.creator
    val fields = linkedMapOf<String, List<String>>()
    val displayName = (body["display_name"] as? String)?.trim()
    if (body.containsKey("display_name") && (displayName == null || displayName.length !in 1..100)) {
        fields["display_name"] = listOf("Enter a name of 1 to 100 characters.")
    }
    val locale = body["locale"] as? String
    if (body.containsKey("locale") && locale !in setOf("en", "my")) fields["locale"] = listOf("Choose English or Myanmar.")
    @Suppress("UNCHECKED_CAST")
    val socials = body["social_links"] as? Map<String, String>
    socials?.forEach { (k, v) ->
        if (k !in SOCIAL_KEYS) fields["social_links.$k"] = listOf("This link type is not supported.")
        else if (v.isNotBlank() && !(v.startsWith("https://") && v.length <= 255)) fields["social_links.$k"] = listOf("Enter an https link.")
    }
    listOf("name_mm" to 100, "biography" to 1000, "biography_mm" to 1000).forEach { (key, max) ->
        val v = body[key] as? String
        if (v != null && v.length > max) fields[key] = listOf("Use at most $max characters.")
    }
    @Suppress("UNCHECKED_CAST")
    val genreIds = body["genre_ids"] as? List<String>
    if (genreIds != null) {
        val selectable = c.profile.objs("genre_options").filter { it.bool("selectable") == true }.map { it.s("id") }.toSet()
        if (genreIds.any { it !in selectable }) fields["genre_ids"] = listOf("Choose genres from the list.")
        else if (genreIds.size > 3) fields["genre_ids"] = listOf("Choose at most 3 genres.")
    }
    if (fields.isNotEmpty()) invalid(fields)
    if (displayName != null) c.displayName = displayName
    if (locale != null) c.locale = locale
    var p = c.profile
    if (socials != null) p = p.with("social_links" to socials.filterValues { it.isNotBlank() })
    listOf("name_mm", "biography", "biography_mm").forEach { key ->
        if (body.containsKey(key)) p = p.with(key to (body[key] as? String)?.takeIf { it.isNotEmpty() })
    }
    if (genreIds != null) p = p.with("selected_genre_ids" to genreIds.distinct())
    c.profile = p
}

private fun jsonToMap(o: JsonObject): Map<String, Any?> = o.mapValues { (_, v) ->
    when (v) {
        is JsonPrimitive -> if (v is kotlinx.serialization.json.JsonNull) null else if (v.isString) v.content else v.toString()
        is JsonObject -> v.mapValues { (it.value as? JsonPrimitive)?.content.orEmpty() }
        is kotlinx.serialization.json.JsonArray -> v.map { (it as? JsonPrimitive)?.content.orEmpty() }
    }
}

/** A multipart/form-data body: text fields and file parts. */
class Multipart(val fields: Map<String, String>, val files: Map<String, Triple<String, String, ByteArray>>)

fun parseMultipart(req: Req): Multipart {
    val ct = req.header("Content-Type").orEmpty()
    val boundary = ct.substringAfter("boundary=", "").trim('"').takeIf { it.isNotEmpty() }
        ?: invalid("body", "must be multipart/form-data")
    val data = req.body
    val delimiter = "--$boundary".toByteArray(StandardCharsets.ISO_8859_1)
    val fields = linkedMapOf<String, String>()
    val files = linkedMapOf<String, Triple<String, String, ByteArray>>()
    var pos = indexOf(data, delimiter, 0)
    while (pos >= 0) {
        var start = pos + delimiter.size
        if (start + 1 < data.size && data[start] == '-'.code.toByte() && data[start + 1] == '-'.code.toByte()) break
        start += 2 // CRLF
        val next = indexOf(data, delimiter, start)
        if (next < 0) break
        val part = data.copyOfRange(start, (next - 2).coerceAtLeast(start))
        val headerEnd = indexOf(part, "\r\n\r\n".toByteArray(), 0)
        if (headerEnd >= 0) {
            val headers = String(part, 0, headerEnd, StandardCharsets.UTF_8).split("\r\n")
            val content = part.copyOfRange(headerEnd + 4, part.size)
            val disposition = headers.firstOrNull { it.startsWith("Content-Disposition", true) }.orEmpty()
            // Names may come quoted or bare (Ktor writes `form-data; name=avatar; filename="avatar.png"`).
            val name = Regex("(?:^|;|:)\\s*name=(\"([^\"]*)\"|[^;\\s]*)").find(disposition)?.let { m -> m.groupValues[2].ifEmpty { m.groupValues[1] } }
            val filename = Regex("filename=(\"([^\"]*)\"|[^;\\s]*)").find(disposition)?.let { m -> m.groupValues[2].ifEmpty { m.groupValues[1] } }
            val partType = headers.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim()
            if (name != null) {
                if (filename != null) files[name] = Triple(filename, partType ?: "application/octet-stream", content)
                else fields[name] = String(content, StandardCharsets.UTF_8)
            }
        }
        pos = next
    }
    return Multipart(fields, files)
}

private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
    outer@ for (i in from..data.size - pattern.size) {
        for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
        return i
    }
    return -1
}

private fun isImage(bytes: ByteArray, type: String): Boolean = when (type) {
    "image/png" -> bytes.size > 8 && bytes[0] == 0x89.toByte() && bytes[1] == 'P'.code.toByte()
    "image/jpeg" -> bytes.size > 3 && bytes[0] == 0xFF.toByte() && bytes[1] == 0xD8.toByte()
    "image/webp" -> bytes.size > 12 && String(bytes, 8, 4, StandardCharsets.ISO_8859_1) == "WEBP"
    else -> false
}

fun preferencesDto(state: State): JsonObject {
    val p = state.creator.preferences
    val channels = p.o("channels") ?: obj()
    val quiet = p.o("quiet_hours") ?: obj()
    return obj(
        "release_updates" to (p.bool("release_updates") ?: true),
        "money_updates" to (p.bool("money_updates") ?: true),
        "security_alerts" to (p.bool("security_alerts") ?: true),
        "digest" to (p.str("digest") ?: "off"),
        "channels" to obj(
            "in_app" to (channels.bool("in_app") ?: true),
            "push" to (channels.bool("push") ?: false),
            "email" to (channels.bool("email") ?: true),
        ),
        "quiet_hours" to obj(
            "enabled" to (quiet.bool("enabled") ?: false),
            "start" to (quiet.str("start") ?: "22:00"),
            "end" to (quiet.str("end") ?: "07:00"),
        ),
        "topics" to (p.o("topics") ?: obj()),
    )
}

private fun deviceLabel(s: Session): String =
    "${if (s.platform == "ios") "iPhone" else "Android"} · GarriMex ${s.appVersion}"

fun sessionRecord(s: Session, current: Session?): JsonObject {
    val now = Clock.now()
    return obj(
        "public_id" to s.publicId,
        "platform" to s.platform,
        "app_version" to s.appVersion,
        "current_session" to (s === current),
        "status" to s.status(now),
        "created_at" to ts(s.createdAt),
        "last_seen_at" to ts(s.lastSeenAt),
        "revoked_at" to s.revokedAt?.let(::ts),
        "absolute_expires_at" to ts(s.absoluteExpiry),
        "login_method" to s.loginMethod,
        "revocation_reason" to s.revocationReason,
    )
}

fun googleSettings(state: State, current: Session): JsonObject {
    val g = state.creator.google
    return obj(
        "available" to (g.bool("available") ?: true),
        "connected" to (g.bool("connected") ?: false),
        "email" to g.str("email"),
        "login_enabled" to (g.bool("login_enabled") ?: false),
        "linked_at" to g.str("linked_at"),
        "signed_out" to (current.revokedAt != null),
    )
}

fun registerAccountRoutes(r: Router, state: State) {
    r.get("$API/account/profile") { req ->
        req.member(state)
        req.ok(profileDto(state, req))
    }

    r.patch("$API/account/profile") { req ->
        req.member(state)
        val type = req.header("Content-Type").orEmpty()
        if (type.startsWith("multipart/form-data")) {
            val form = parseMultipart(req)
            val avatar = form.files["avatar"] ?: invalid("avatar", "Choose an image.")
            val (filename, partType, bytes) = avatar
            val contentType = when (filename.substringAfterLast('.').lowercase()) {
                "png" -> "image/png"; "jpg", "jpeg" -> "image/jpeg"; "webp" -> "image/webp"; else -> partType
            }
            if (bytes.isEmpty() || bytes.size > 5 * 1024 * 1024) invalid("avatar", "Use an image of at most 5 MB.")
            if (!isImage(bytes, contentType)) invalid("avatar", "Use a PNG, JPEG or WebP image.")
            val fields = form.fields.mapValues<String, String, Any?> { it.value }
            applyProfile(state, fields)
            state.creator.avatar = StoredFile(bytes, contentType, filename, Clock.now())
        } else {
            applyProfile(state, jsonToMap(req.json()))
        }
        req.ok(profileDto(state, req))
    }

    r.patch("$API/account/contact") { req ->
        req.member(state)
        val body = req.json()
        val phone = body.str("phone")
        val address = body.str("address")
        val fields = linkedMapOf<String, List<String>>()
        if (phone != null && !Regex("^\\+?[0-9 ()-]{6,20}$").matches(phone)) fields["phone"] = listOf("Enter a valid phone number.")
        if (address != null && address.length > 500) fields["address"] = listOf("Use at most 500 characters.")
        if (fields.isNotEmpty()) invalid(fields)
        var p = state.creator.profile
        if (body.has("phone")) p = p.with("phone" to phone?.trim()?.ifEmpty { null })
        if (body.has("address")) p = p.with("address" to address?.trim()?.ifEmpty { null })
        state.creator.profile = p
        req.ok(profileDto(state, req))
    }

    r.patch("$API/account/locale") { req ->
        req.session(state)
        val body = req.json()
        val locale = body.str("locale")
        if (locale !in setOf("en", "my")) invalid("locale", "Choose English or Myanmar.")
        val expected = body.str("expected_creator_id")
        if (expected != null && expected != state.creator.id) conflict("This change was meant for another account.")
        state.creator.locale = locale!!
        req.ok(profileDto(state, req))
    }

    r.get("$API/account/team-access") { req ->
        req.member(state)
        val team = state.creator.team
        val people = team.objs("people").map { it.only("public_id", "display_name", "is_current") }
        req.ok(obj("team_count" to (team.int("team_count") ?: people.size), "people" to people))
    }

    r.get("$API/account/notification-preferences") { req ->
        req.member(state)
        req.ok(preferencesDto(state))
    }

    r.patch("$API/account/notification-preferences") { req ->
        req.member(state)
        val body = req.json()
        val fields = linkedMapOf<String, List<String>>()
        var p = state.creator.preferences
        listOf("release_updates", "money_updates").forEach { key ->
            if (body.has(key) && body[key] !is kotlinx.serialization.json.JsonNull) {
                val v = body.bool(key)
                if (v == null) fields[key] = listOf("must be true or false") else p = p.with(key to v)
            }
        }
        body.str("digest")?.let { d ->
            if (d !in setOf("off", "daily", "weekly")) fields["digest"] = listOf("Choose off, daily or weekly.")
            else p = p.with("digest" to d)
        }
        body.o("channels")?.let { ch ->
            val push = ch.bool("push"); val email = ch.bool("email")
            if (push == null || email == null) fields["channels"] = listOf("Give push and email as true or false.")
            else p = p.with("channels" to (p.o("channels") ?: obj()).with("push" to push, "email" to email))
        }
        body.o("quiet_hours")?.let { q ->
            val enabled = q.bool("enabled"); val start = q.str("start"); val end = q.str("end")
            if (enabled == null || start == null || end == null || !HHMM.matches(start) || !HHMM.matches(end)) {
                fields["quiet_hours"] = listOf("Give quiet hours as HH:MM.")
            } else p = p.with("quiet_hours" to obj("enabled" to enabled, "start" to start, "end" to end))
        }
        body.o("topics")?.let { t ->
            val topics = (p.o("topics") ?: obj())
            val unknown = t.keys.filter { it !in topics.keys }
            if (unknown.isNotEmpty()) fields["topics"] = listOf("Unknown topics: ${unknown.joinToString()}")
            else p = p.with("topics" to JsonObject(topics + t))
        }
        if (fields.isNotEmpty()) invalid(fields)
        state.creator.preferences = p
        req.ok(preferencesDto(state))
    }

    // The trusted devices: the other devices signed in ("No other devices are signed in." when none). The app
    // can't tell the current session apart in this list, and this device ends its own session by logging out.
    r.get("$API/security/sessions") { req ->
        val current = req.member(state)
        val now = Clock.now()
        val items = state.sessions.filter { it !== current && it.status(now) == "active" }.sortedByDescending { it.lastSeenAt }.map { s ->
            obj(
                "public_id" to s.publicId,
                "platform" to s.platform,
                "app_version" to s.appVersion,
                "label" to deviceLabel(s),
                "created_at" to ts(s.createdAt),
                "last_seen_at" to ts(s.lastSeenAt),
            )
        }
        req.ok(obj("items" to items))
    }

    r.get("$API/security/sessions/{id}") { req ->
        val current = req.member(state)
        val s = state.sessions.firstOrNull { it.publicId == req.p("id") } ?: notFound()
        req.ok(sessionRecord(s, current))
    }

    r.delete("$API/security/sessions/{id}") { req ->
        val current = req.member(state)
        val s = state.sessions.firstOrNull { it.publicId == req.p("id") } ?: notFound()
        if (s === current) conflict("Use log out to end the session on this device.")
        if (s.status(Clock.now()) != "active") conflict("This session has already ended.")
        s.revoke(Clock.now(), "revoked_by_creator")
        req.ok(obj("revoked" to true))
    }

    r.get("$API/security/session-history") { req ->
        val current = req.member(state)
        val page = req.int("page", 1, 1, 9999)
        val all = state.sessions.sortedByDescending { it.createdAt }
        val pg = Page(all, page, 20)
        req.ok(obj(
            "items" to pg.items.map { sessionRecord(it, current) },
            "page" to page,
            "has_next_page" to pg.hasNext,
            "password_changed_at" to state.creator.passwordChangedAt,
        ))
    }

    r.get("$API/security/google") { req ->
        val s = req.member(state)
        req.ok(googleSettings(state, s))
    }

    r.post("$API/security/google/challenge") { req ->
        req.member(state)
        val purpose = req.json().str("purpose") ?: "connect"
        if (purpose != "connect") invalid("purpose", "must be connect")
        req.ok(googleChallenge(state, "connect"))
    }

    r.post("$API/security/google/connect") { req ->
        val s = req.member(state)
        val email = verifyGoogle(req.json(), "connect")
        val g = state.creator.google
        if (g.bool("connected") == true && !email.equals(g.str("email"), ignoreCase = true)) {
            throw ApiException(409, "google_link_conflict", "Another Google account is already connected.")
        }
        state.creator.google = g.with("connected" to true, "email" to email, "login_enabled" to true, "linked_at" to ts(Clock.now()))
        req.ok(googleSettings(state, s))
    }

    fun checkPassword(body: JsonObject) {
        if (body.str("current_password") != state.creator.password) {
            invalid("current_password", "The current password is incorrect.")
        }
    }

    r.patch("$API/security/google") { req ->
        val s = req.member(state)
        val body = req.json()
        val enabled = body.reqBool("login_enabled")
        checkPassword(body)
        if (state.creator.google.bool("connected") != true) conflict("Connect a Google account first.")
        state.creator.google = state.creator.google.with("login_enabled" to enabled)
        req.ok(googleSettings(state, s))
    }

    r.delete("$API/security/google") { req ->
        val s = req.member(state)
        checkPassword(req.json())
        if (state.creator.google.bool("connected") != true) conflict("No Google account is connected.")
        state.creator.google = state.creator.google.with("connected" to false, "email" to null, "login_enabled" to false, "linked_at" to null)
        req.ok(googleSettings(state, s))
    }

    r.get("$API/support/content") { req ->
        req.session(state)
        val locale = req.q("locale") ?: state.creator.locale
        if (locale !in setOf("en", "my")) invalid("locale", "must be en or my")
        val all = state.section("support")
        val c = all.o(locale) ?: all.o("en") ?: notFound()
        req.ok(obj(
            "locale" to locale,
            "email" to c.str("email"),
            "phone" to c.str("phone"),
            "hours" to c.str("hours"),
            "chat_available" to (c.bool("chat_available") ?: false),
            "faq" to c.objs("faq").map { it.only("id", "question", "answer") },
        ))
    }

    r.get("$API/legal/{kind}") { req ->
        val kind = req.p("kind")
        val doc = state.section("legal").o(kind) ?: notFound()
        if (kind == "terms") {
            val t = state.terms
            req.ok(obj("title" to t.s("heading"), "version" to t.s("version"), "effective_on" to t.str("effective_on"), "body" to t.s("legal_body")))
        } else {
            req.ok(obj("title" to doc.s("title"), "version" to doc.s("version"), "effective_on" to doc.str("effective_on"), "body" to doc.s("body")))
        }
    }

    r.get("$API/studio") { req ->
        req.member(state)
        val locale = req.q("locale") ?: "en"
        if (locale !in setOf("en", "my")) invalid("locale", "must be en or my")
        val studio = state.section("studio")
        val content = studio.o(locale) ?: studio.o("en") ?: notFound()
        val expires = Clock.now().plusSeconds(3600)
        req.ok(obj(
            "locale" to locale,
            "title" to content.s("title"),
            "description" to content.s("description"),
            "capabilities" to content.objs("capabilities").map { it.only("title", "description") },
            "photos" to content.objs("photos").take(2).map { ph ->
                obj(
                    "url" to "${req.origin}/media/${ph.s("name")}.png",
                    "expires_at" to ts(expires),
                    "width" to (ph.int("width") ?: 1200),
                    "height" to (ph.int("height") ?: 800),
                    "alt" to ph.s("alt"),
                )
            },
            "notification" to obj("enabled" to state.creator.studioNotification),
        ))
    }

    r.patch("$API/studio/notification") { req ->
        req.member(state)
        state.creator.studioNotification = req.json().reqBool("enabled")
        req.ok(obj("enabled" to state.creator.studioNotification))
    }
}
