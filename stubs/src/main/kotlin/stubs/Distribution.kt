package stubs

import java.math.BigDecimal
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import kotlinx.serialization.json.JsonObject

// Distribution release drafts: setup, tracks, rights, destinations, uploads (intent -> PUT ->
// finalize), review and submit; distribution takedowns and related releases.

private val LAYERS = setOf("vocalists", "composers", "music_producers", "record_levels", "second_studios")

/** An upload intent handed out; the PUT on its URL fills [received]. */
class UploadIntent(
    val id: String, val token: String, val draftId: String?, val purpose: String, val trackId: String?,
    val byteSize: Long, val checksum: String, val contentType: String, val expires: Instant,
) {
    var received: StoredFile? = null
    var finalized = false
}

private val intents = linkedMapOf<String, UploadIntent>()

/** PUT /uploads/{token}: stores the bytes when size and MD5 match what the intent declared. */
fun receiveUpload(state: State, req: Req): Resp {
    val intent = intents.values.firstOrNull { it.token == req.p("token") } ?: notFound()
    if (!Clock.now().isBefore(intent.expires)) forbidden("This upload link has expired.")
    val bytes = req.body
    val md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(bytes))
    if (bytes.size.toLong() != intent.byteSize) {
        return Resp(400, "Upload size ${bytes.size} does not match the declared ${intent.byteSize} bytes.".toByteArray(), "text/plain")
    }
    if (md5 != intent.checksum) return Resp(400, "Upload checksum does not match.".toByteArray(), "text/plain")
    intent.received = StoredFile(bytes, intent.contentType, "${intent.purpose}-${intent.id}", Clock.now())
    state.uploads[intent.id] = intent.received!!
    return Resp(200, ByteArray(0), "text/plain", mapOf("ETag" to "\"$md5\""))
}

fun registerUploadIntent(req: Req, draftId: String?, purpose: String, trackId: String?, byteSize: Long, checksum: String, contentType: String): JsonObject {
    val intent = UploadIntent("upl_${randomAlnum(16)}", randomToken(24), draftId, purpose, trackId, byteSize, checksum, contentType,
        Clock.now().plusSeconds(1800))
    intents[intent.id] = intent
    return obj("id" to intent.id, "purpose" to purpose, "expires_at" to ts(intent.expires),
        "upload_url" to "${req.origin}/uploads/${intent.token}", "headers" to mapOf("Content-Type" to contentType))
}

private fun percent(s: String?) = runCatching { BigDecimal(s) }.getOrNull()

private fun trackRightsReady(t: JsonObject): Boolean {
    val rights = t.objs("rights")
    if (rights.isEmpty()) return false
    // Every layer has someone, and the shares of all layers together make 100%.
    return rights.map { it.s("layer") }.toSet().containsAll(LAYERS) &&
        rights.sumOf { percent(it.str("percentage")) ?: BigDecimal.ZERO }.compareTo(BigDecimal(100)) == 0
}

/** What keeps [d] from review; each blocker names the id of the editor screen that fixes it. */
private fun blockers(state: State, d: JsonObject): List<JsonObject> {
    val out = mutableListOf<JsonObject>()
    fun b(code: String, screen: String, message: String) { out += obj("code" to code, "screen" to screen, "message" to message) }
    val setup = d.o("setup") ?: obj()
    if (setup.str("title").isNullOrBlank()) b("title_missing", "RS3", "Add a release title.")
    if (setup.str("primary_artist_name").isNullOrBlank()) b("primary_artist_missing", "RS3", "Add the primary artist.")
    if (d.o("cover")?.str("state") != "ready") b("cover_missing", "RC2", "Upload the cover artwork.")
    val tracks = d.objs("tracks")
    if (tracks.isEmpty()) b("tracks_missing", "TW1", "Add at least one track.")
    tracks.forEach { t ->
        if (t.str("master_state") != "ready") b("master_missing", "TW1", "Upload the master audio of \"${t.s("title")}\".")
        if (!trackRightsReady(t)) b("rights_incomplete", "RW4", "Split the rights of \"${t.s("title")}\" to 100% across the layers.")
    }
    if (d.strs("destination_ids").isEmpty()) b("destinations_missing", "RV2", "Choose at least one destination.")
    return out
}

private fun destinations(state: State) = state.platforms().map { p ->
    obj("id" to p.s("id"), "name" to p.s("name"), "scope" to if (p.s("id") == "plt_joox") "local" else "international")
}

fun draftDto(state: State, req: Req, d: JsonObject): JsonObject {
    val cover = d.o("cover") ?: obj("state" to "missing", "asset_id" to null, "crop" to null)
    val assetId = cover.str("asset_id")
    val assetUrl = if (cover.str("state") == "ready" && assetId != null) {
        state.uploads[assetId]?.let { state.download(req.origin, it, 3600).first }
            ?: "${req.origin}/media/$assetId.png"
    } else null
    val selected = d.strs("destination_ids").toSet()
    return obj(
        "id" to d.s("public_id"),
        "revision" to d.int("revision"),
        "status" to d.s("status"),
        "editable" to (d.bool("editable") ?: true),
        "setup" to (d.o("setup") ?: obj()).let { s ->
            obj("title" to s.str("title"), "title_mm" to s.str("title_mm"), "primary_artist_name" to s.str("primary_artist_name"), "notes" to s.str("notes"))
        },
        "cover" to obj("state" to cover.s("state"), "asset_id" to assetId, "asset_url" to assetUrl, "crop" to cover.o("crop")),
        "tracks" to d.objs("tracks").sortedBy { it.int("position") }.map { t ->
            obj("id" to t.s("id"), "position" to t.int("position"), "title" to t.s("title"), "master_state" to t.s("master_state"),
                "karaoke_state" to t.s("karaoke_state"), "rights_ready" to trackRightsReady(t),
                "rights" to t.objs("rights").map { it.only("layer", "display_name", "creator_public_id", "percentage").with("creator_public_id" to it.str("creator_public_id")) })
        },
        "rights_ready" to (d.objs("tracks").isNotEmpty() && d.objs("tracks").all(::trackRightsReady)),
        "selected_destinations" to destinations(state).filter { it.s("id") in selected }.map { it.with("selected" to true) },
        "readiness_blockers" to blockers(state, d),
        "latest_review_note" to d.str("review_note"),
        "updated_at" to d.s("updated_at"),
    )
}

fun registerDistributionRoutes(r: Router, state: State) {
    val base = "$API/distribution/release-drafts/{d}"
    val replays = mutableMapOf<String, JsonObject>()

    fun draft(req: Req): JsonObject = state.drafts.byKey("public_id", req.p("d")) ?: notFound()

    /** Applies [change] to an editable draft at [revision]; bumps the revision and returns the draft DTO. */
    fun mutate(req: Req, revision: Int?, change: (JsonObject) -> JsonObject): Resp {
        val key = req.header("Idempotency-Key")?.let { "${req.method} ${req.path} $it" }
        key?.let { replays[it] }?.let { return req.ok(it) }
        val d = draft(req)
        if (d.bool("editable") == false) conflict("This release is in review and can't be edited.")
        if (revision == null) invalid("revision", "is required")
        if (revision != d.int("revision")) conflict("This draft changed on another device. Reload it and try again.")
        val changed = change(d)
        val updated = state.drafts.update({ it === d }) {
            changed.with("revision" to (d.int("revision")!! + 1), "updated_at" to ts(Clock.now()))
        }!!
        val dto = draftDto(state, req, updated)
        if (key != null) replays[key] = dto
        return req.ok(dto)
    }

    r.get(base) { req -> req.member(state); req.ok(draftDto(state, req, draft(req))) }

    r.patch("$base/setup") { req ->
        req.member(state)
        val body = req.json()
        val fields = linkedMapOf<String, List<String>>()
        listOf("title" to 200, "title_mm" to 200, "primary_artist_name" to 200, "notes" to 2000).forEach { (k, max) ->
            if ((body.str(k)?.length ?: 0) > max) fields[k] = listOf("Use at most $max characters.")
        }
        if (fields.isNotEmpty()) invalid(fields)
        mutate(req, body.int("revision")) { d ->
            d.with("setup" to obj("title" to body.str("title")?.trim(), "title_mm" to body.str("title_mm")?.trim(),
                "primary_artist_name" to body.str("primary_artist_name")?.trim(), "notes" to body.str("notes")))
        }
    }

    r.put("$base/tracks/{t}/rights") { req ->
        req.member(state)
        val body = req.json()
        val d = draft(req)
        if (d.objs("tracks").none { it.str("id") == req.p("t") }) notFound()
        val fields = linkedMapOf<String, List<String>>()
        val flat = mutableListOf<JsonObject>()
        var sum = BigDecimal.ZERO
        body.objs("layers").forEachIndexed { i, layer ->
            val name = layer.str("layer")
            if (name !in LAYERS) fields["layers[$i].layer"] = listOf("Use one of ${LAYERS.joinToString()}.")
            val collaborators = layer.objs("collaborators")
            if (collaborators.isEmpty()) fields["layers[$i].collaborators"] = listOf("Add at least one collaborator.")
            collaborators.forEachIndexed { j, c ->
                val p = percent(c.str("percentage"))
                if (p == null || p < BigDecimal.ZERO || p > BigDecimal(100) || p.scale() > 4) fields["layers[$i].collaborators[$j].percentage"] = listOf("Use 0 to 100 with up to 4 decimals.")
                else sum += p
                if (c.str("display_name").isNullOrBlank()) fields["layers[$i].collaborators[$j].display_name"] = listOf("Add a name.")
                val creator = c.str("creator_public_id")
                if (creator != null && state.root.objs("collaborators").none { it.str("id") == creator } && creator != state.creator.id) {
                    fields["layers[$i].collaborators[$j].creator_public_id"] = listOf("Unknown collaborator.")
                }
                flat += obj("layer" to name, "display_name" to c.str("display_name")?.trim(), "creator_public_id" to creator, "percentage" to c.str("percentage"))
            }
        }
        if (sum.compareTo(BigDecimal(100)) != 0) fields["layers"] = listOf("The shares must add up to 100%.")
        if (fields.isNotEmpty()) invalid(fields)
        mutate(req, body.int("revision")) { dr ->
            dr.with("tracks" to dr.objs("tracks").map { if (it.str("id") == req.p("t")) it.with("rights" to flat) else it })
        }
    }

    r.put("$base/destinations") { req ->
        req.member(state)
        val body = req.json()
        val ids = body.strs("destination_ids").distinct()
        val known = destinations(state).map { it.s("id") }.toSet()
        if (ids.any { it !in known }) invalid("destination_ids", "Choose destinations from the list.")
        mutate(req, body.int("revision")) { it.with("destination_ids" to ids) }
    }

    r.get("$API/distribution/destinations") { req -> req.member(state); req.ok(obj("items" to destinations(state))) }

    r.get("$base/collaborators") { req ->
        req.member(state)
        draft(req)
        val q = req.q("q").orEmpty().trim()
        val items = state.root.objs("collaborators").filter { q.isEmpty() || it.s("display_name").contains(q, true) }
        req.ok(obj("items" to items.map { it.only("id", "display_name", "role_hint") }))
    }

    r.post("$base/upload-intents") { req ->
        req.member(state)
        val key = req.header("Idempotency-Key")?.let { "${req.path} $it" }
        key?.let { replays[it] }?.let { return@post req.ok(it, 201) }
        val d = draft(req)
        if (d.bool("editable") == false) conflict("This release is in review and can't be edited.")
        val body = req.json()
        if (body.int("revision") != d.int("revision")) conflict("This draft changed on another device. Reload it and try again.")
        val purpose = body.str("purpose")
        val trackId = body.str("track_id")
        val size = body.long("byte_size") ?: 0L
        val checksum = body.str("checksum").orEmpty()
        val type = body.str("content_type").orEmpty()
        val fields = linkedMapOf<String, List<String>>()
        when (purpose) {
            "cover" -> {
                if (type !in setOf("image/jpeg", "image/png")) fields["content_type"] = listOf("Use a JPEG or PNG image.")
                if (size !in 1..20L * 1024 * 1024) fields["byte_size"] = listOf("Use an image of at most 20 MB.")
            }
            "master", "karaoke" -> {
                if (d.objs("tracks").none { it.str("id") == trackId }) fields["track_id"] = listOf("Choose a track of this draft.")
                if (!type.startsWith("audio/")) fields["content_type"] = listOf("Use an audio file.")
                if (size !in 1..500L * 1024 * 1024) fields["byte_size"] = listOf("Use a file of at most 500 MB.")
            }
            else -> fields["purpose"] = listOf("Use cover, master or karaoke.")
        }
        if (runCatching { Base64.getDecoder().decode(checksum).size == 16 }.getOrDefault(false).not()) fields["checksum"] = listOf("Give the Base64 MD5 of the file.")
        if (fields.isNotEmpty()) invalid(fields)
        val dto = registerUploadIntent(req, d.s("public_id"), purpose!!, if (purpose == "cover") null else trackId, size, checksum, type)
        if (key != null) replays[key] = dto
        req.ok(dto, 201)
    }

    r.post("$base/upload-intents/{u}/finalize") { req ->
        req.member(state)
        val intent = intents[req.p("u")]?.takeIf { it.draftId == req.p("d") } ?: notFound()
        if (intent.received == null) conflict("The file has not been uploaded yet.")
        mutate(req, req.json().int("revision")) { d ->
            intent.finalized = true
            when (intent.purpose) {
                "cover" -> d.with("cover" to obj("state" to "ready", "asset_id" to intent.id,
                    "crop" to obj("center_x" to "0.5", "center_y" to "0.5", "scale" to "1", "rotation" to 0)))
                else -> d.with("tracks" to d.objs("tracks").map {
                    if (it.str("id") == intent.trackId) it.with("${intent.purpose}_state" to "ready") else it
                })
            }
        }
    }

    r.post("$base/tracks") { req ->
        req.member(state)
        val body = req.json()
        val title = body.str("title")?.trim().orEmpty()
        if (title.isEmpty() || title.length > 200) invalid("title", "Give the track a title of at most 200 characters.")
        if (draft(req).objs("tracks").size >= 50) conflict("A release can hold at most 50 tracks.")
        mutate(req, body.int("revision")) { d ->
            val tracks = d.objs("tracks")
            d.with("tracks" to tracks + obj("id" to "dtr_${randomAlnum(12)}", "position" to tracks.size + 1, "title" to title,
                "master_state" to "missing", "karaoke_state" to "missing", "rights" to emptyList<Any>()))
        }
    }

    r.patch("$base/tracks/{t}") { req ->
        req.member(state)
        val body = req.json()
        val title = body.str("title")?.trim().orEmpty()
        if (title.isEmpty() || title.length > 200) invalid("title", "Give the track a title of at most 200 characters.")
        if (draft(req).objs("tracks").none { it.str("id") == req.p("t") }) notFound()
        mutate(req, body.int("revision")) { d ->
            d.with("tracks" to d.objs("tracks").map { if (it.str("id") == req.p("t")) it.with("title" to title) else it })
        }
    }

    r.delete("$base/tracks/{t}") { req ->
        req.member(state)
        if (draft(req).objs("tracks").none { it.str("id") == req.p("t") }) notFound()
        mutate(req, req.json().int("revision")) { d ->
            d.with("tracks" to d.objs("tracks").filter { it.str("id") != req.p("t") }.mapIndexed { i, t -> t.with("position" to i + 1) })
        }
    }

    r.get("$base/review") { req ->
        req.member(state)
        val d = draft(req)
        req.ok(obj("blockers" to blockers(state, d), "latest_review_note" to d.str("review_note")))
    }

    r.post("$base/submit") { req ->
        req.member(state)
        val d = draft(req)
        val open = blockers(state, d)
        if (open.isNotEmpty() && req.header("Idempotency-Key")?.let { replays["${req.method} ${req.path} $it"] } == null) {
            invalid(open.groupBy { it.s("screen") }.mapValues { (_, l) -> l.map { it.s("message") } }, "The release is not ready for review.")
        }
        mutate(req, req.json().int("revision")) {
            it.with("status" to "submitted", "editable" to false, "submitted_at" to ts(Clock.now()))
        }
    }

    // ---- takedowns of distributed releases, related releases ----

    fun Req.pageMeta(page: Int, size: Int, pg: Page<*>, sort: String) =
        mapOf("current_page" to page, "page_size" to size, "has_next_page" to pg.hasNext, "total_pages" to pg.totalPages, "sort" to sort)

    fun takedownPage(req: Req, page: Int, size: Int): Resp {
        val all = state.distributionTakedowns.sortedByDescending { it.s("requested_at") }
        val pg = Page(all, page, size)
        return req.okMeta(obj("items" to pg.items.map { it.only("id", "release_id", "status", "requested_at") }), req.pageMeta(page, size, pg, "requested_at_desc"))
    }

    r.get("$API/distribution/takedowns") { req ->
        req.member(state)
        takedownPage(req, req.int("page", 1), req.int("page_size", 20, 1, 100))
    }

    val takedownKeys = mutableSetOf<String>()
    r.post("$API/distribution/releases/{row}/takedowns") { req ->
        req.member(state)
        val key = req.header("Idempotency-Key")
        if (key != null && key in takedownKeys) return@post takedownPage(req, 1, 20)
        val row = req.p("row")
        val release = state.releasesFor(state.creator.id).firstOrNull { r -> r.objs("platforms").any { it.str("release_row_id") == row } }
            ?: notFound()
        val body = req.json()
        val reason = body.str("reason")?.trim().orEmpty()
        val fields = linkedMapOf<String, List<String>>()
        if (reason.length !in 3..500) fields["reason"] = listOf("Tell us why, in 3 to 500 characters.")
        if (body.bool("consequence_confirmed") != true) fields["consequence_confirmed"] = listOf("Confirm that you understand what a takedown does.")
        if (fields.isNotEmpty()) invalid(fields)
        if (state.distributionTakedowns.any { it.str("release_id") == row && it.s("status") == "requested" }) conflict("A takedown of this release is already requested.")
        state.distributionTakedowns += obj("id" to "dtk_${randomAlnum(12)}", "release_id" to row, "status" to "requested",
            "requested_at" to ts(Clock.now()), "reason" to reason, "release_public_id" to release.s("public_id"))
        if (key != null) takedownKeys += key
        takedownPage(req, 1, 20).let { Resp(201, it.body, it.contentType, it.headers) }
    }

    r.get("$API/distribution/related-releases") { req ->
        req.member(state)
        val page = req.int("page", 1); val size = req.int("page_size", 20, 1, 100)
        val all = state.releases.filter { (it.str("role") ?: "owner") != "owner" }.sortedByDescending { it.str("release_date") }
        val pg = Page(all, page, size)
        req.okMeta(obj("items" to pg.items.map { r ->
            obj("id" to r.s("public_id"), "title" to r.s("title"), "role" to r.s("role"), "status" to (r.str("catalogue_status") ?: "live"))
        }), req.pageMeta(page, size, pg, "release_date_desc"))
    }
}
