package stubs

import java.math.BigDecimal
import java.security.MessageDigest
import java.time.Instant
import kotlinx.serialization.json.JsonObject

// Releases, tracks and rights; the release library, search, notifications, takedowns, deep links.

private const val SNAPSHOT_TTL = 900L

/** Releases the creator owns. */
fun State.releasesFor(creatorId: String): List<JsonObject> = releases.filter { (it.str("role") ?: "owner") == "owner" }

fun State.release(id: String): JsonObject = releases.firstOrNull { it.str("public_id") == id } ?: notFound()

fun JsonObject.track(id: String): JsonObject = objs("tracks").firstOrNull { it.str("public_id") == id } ?: notFound()

/** ReleaseStatus wire of a catalogue status. */
private fun releaseStatus(r: JsonObject): String = r.str("status") ?: when (r.str("catalogue_status")) {
    "live" -> "live"; "scheduled" -> "scheduled"; "in_review", "in_progress" -> "review"
    "taken_down", "requested" -> "takedown"; else -> "draft"
}

/** The release's platform rows, with the takedown state that submissions put on them. */
fun State.platformRows(r: JsonObject): List<JsonObject> = r.objs("platforms").map { row ->
    val rowId = row.s("release_row_id")
    val sub = takedowns.lastOrNull { t -> t.s("status") != "cancelled" && t.objs("platforms").any { it.str("release_row_id") == rowId } }
    val delivery = sub?.objs("platforms")?.first { it.str("release_row_id") == rowId }
    row.only("release_row_id", "platform_id", "name", "status", "live_on").with(
        "name" to (row.str("name") ?: platformName(row.s("platform_id"))),
        "status" to if (sub?.s("status") == "completed") "taken_down" else row.s("status"),
        "live_on" to row.str("live_on"),
        "decision_status" to delivery?.str("decision_status"),
        "requested_at" to delivery?.str("requested_at"),
        "reviewed_at" to delivery?.str("reviewed_at"),
        "completed_on" to delivery?.str("completed_on"),
    )
}

private fun catalogueStatus(state: State, r: JsonObject): String {
    val rows = state.platformRows(r)
    return when {
        rows.isNotEmpty() && rows.all { it.str("status") == "taken_down" } -> "taken_down"
        rows.any { it.str("decision_status") == "pending" } -> "requested"
        else -> r.str("catalogue_status") ?: "draft"
    }
}

/** Rights of a track: the total of its master layer and whether every layer sums to 100. */
private fun rights(t: JsonObject): Pair<Double, Boolean> {
    val layers = t.objs("rights")
    fun sum(l: JsonObject) = l.objs("collaborators").sumOf { BigDecimal(it.str("percentage") ?: "0") }
    val master = layers.firstOrNull { it.str("layer") == "master" } ?: layers.firstOrNull()
    val total = master?.let(::sum)?.toDouble() ?: 0.0
    val ready = layers.isNotEmpty() && layers.all { sum(it).compareTo(BigDecimal(100)) == 0 }
    return total to ready
}

private fun credits(t: JsonObject) = t.objs("credits").map { it.only("role", "name") }

private fun artwork(req: Req, r: JsonObject, purpose: String = "release_artwork") =
    r.str("artwork")?.let { signedMedia(req, it, purpose) }

private fun canTakedown(state: State, r: JsonObject): Boolean =
    (r.str("role") ?: "owner") == "owner" && (r.bool("can_request_takedown") ?: false) &&
        state.platformRows(r).any { it.str("status") == "live" && it.str("decision_status") != "pending" }

private fun releaseCommon(state: State, r: JsonObject): Map<String, Any?> = linkedMapOf(
    "catalogue_status" to catalogueStatus(state, r),
    "artist_names" to r.strs("artist_names"),
    "release_type" to r.str("release_type"),
    "track_count" to r.objs("tracks").size,
    "role" to (r.str("role") ?: "owner"),
    "can_request_takedown" to canTakedown(state, r),
    "platforms" to state.platformRows(r),
)

fun releaseCard(state: State, req: Req, r: JsonObject): JsonObject = obj(
    linkedMapOf<String, Any?>(
        "public_id" to r.s("public_id"),
        "title" to r.s("title"),
        "status" to releaseStatus(r),
        "release_date" to r.str("release_date"),
        "artwork" to artwork(req, r),
        "distribution_draft_id" to r.str("distribution_draft_id"),
    ) + releaseCommon(state, r),
)

private fun trackCard(req: Req, r: JsonObject, t: JsonObject): JsonObject {
    val (total, ready) = rights(t)
    return obj(
        "public_id" to t.s("public_id"),
        "title" to t.s("title"),
        "position" to t.int("position"),
        "status" to (t.str("status") ?: releaseStatus(r)),
        "artwork" to artwork(req, r, "track_artwork"),
        "rights_total_percentage" to total,
        "rights_ready" to ready,
        "duration" to t.str("duration"),
        "credits" to credits(t),
    )
}

private fun trackDetail(req: Req, r: JsonObject, t: JsonObject): JsonObject =
    trackCard(req, r, t).let { c -> obj(linkedMapOf<String, Any?>("public_id" to c["public_id"], "release_public_id" to r.s("public_id")) + c.without("public_id")) }

private fun libraryTrack(req: Req, r: JsonObject, t: JsonObject): JsonObject = obj(
    "public_id" to t.s("public_id"),
    "release_public_id" to r.s("public_id"),
    "title" to t.s("title"),
    "position" to t.int("position"),
    "status" to (t.str("status") ?: releaseStatus(r)),
    "artwork" to artwork(req, r, "track_artwork"),
    "duration" to t.str("duration"),
    "credits" to credits(t),
)

private fun releaseDetail(state: State, req: Req, r: JsonObject, library: Boolean): JsonObject {
    val base = linkedMapOf<String, Any?>(
        "public_id" to r.s("public_id"),
        "title" to r.s("title"),
        "status" to releaseStatus(r),
        "release_date" to r.str("release_date"),
        "artwork" to artwork(req, r),
        "tracks" to r.objs("tracks").sortedBy { it.int("position") }
            .map { if (library) libraryTrack(req, r, it) else trackCard(req, r, it) },
    )
    return obj(base + releaseCommon(state, r) + ("muziclink_url" to r.str("muziclink_url")))
}

/** Paging meta of the companion lists (PageMetaDto). */
private fun Req.pageMeta(page: Int, size: Int, pg: Page<*>, asOf: Instant, sort: String, extra: Map<String, Any?> = emptyMap()) =
    linkedMapOf<String, Any?>(
        "current_page" to page,
        "page_size" to size,
        "total_pages" to pg.totalPages,
        "has_next_page" to pg.hasNext,
        "sort" to sort,
        "as_of" to ts(asOf),
        "snapshot_expires_at" to ts(asOf.plusSeconds(SNAPSHOT_TTL)),
    ) + extra

/** The snapshot a list is read at: the `snapshot` parameter (an earlier as_of) or now. */
private fun Req.snapshot(): Instant {
    val raw = q("snapshot") ?: return Clock.now()
    val at = parseTs(raw) ?: invalid("snapshot", "The list snapshot is not valid. Refresh the list.")
    if (!Clock.now().isBefore(at.plusSeconds(SNAPSHOT_TTL))) invalid("snapshot", "The list snapshot expired. Refresh the list.")
    return at
}

private fun matches(text: String?, q: String): Boolean = text != null && text.contains(q, ignoreCase = true)

private fun releaseMatches(r: JsonObject, q: String): Boolean = q.isBlank() ||
    q.trim().split(Regex("\\s+")).all { word ->
        matches(r.str("title"), word) || r.strs("artist_names").any { matches(it, word) } ||
            r.objs("tracks").any { matches(it.str("title"), word) } || matches(r.str("public_id"), word)
    }

/** Baseline token of a release's live rows: changes when any row's state changes. */
private fun baseline(state: State, r: JsonObject): String {
    val text = state.platformRows(r).joinToString("|") { "${it.str("release_row_id")}:${it.str("status")}:${it.str("decision_status")}" }
    val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
    return "lbt_" + java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(digest).take(32)
}

private fun takedownItem(state: State, req: Req, t: JsonObject): JsonObject {
    val r = state.releases.firstOrNull { it.str("public_id") == t.str("release_public_id") }
    val status = t.s("status")
    val cancellable = t.s("source") == "submission" && status == "pending"
    return t.only(
        "id", "source", "release_public_id", "title", "status", "selection_scope", "selected_platform_count",
        "live_platform_count", "requested_at", "reviewed_at", "completed_on", "cancelled_at", "platforms",
    ).with(
        "artwork" to r?.let { artwork(req, it) },
        "can_cancel" to cancellable,
        "cancellation_unavailable_reason" to if (cancellable) null else when (status) {
            "cancelled" -> "already_cancelled"
            "pending" -> "not_cancellable"
            else -> "already_reviewed"
        },
    )
}

fun registerCompanionRoutes(r: Router, state: State) {
    r.get("$API/release-library") { req ->
        req.member(state)
        val category = req.q("category") ?: "my"
        if (category !in setOf("my", "related", "takedown")) invalid("category", "must be my, related or takedown")
        val page = req.int("page", 1, 1, 10_000)
        val size = req.int("page_size", 20, 1, 100)
        val asOf = req.snapshot()
        val q = req.q("q").orEmpty()
        val platformIds = req.qAll("platform_ids[]").toSet()
        val statuses = req.qAll("statuses[]").toSet()
        val inCategory = state.releases.filter { rel ->
            when (category) {
                "my" -> (rel.str("role") ?: "owner") == "owner"
                "related" -> (rel.str("role") ?: "owner") != "owner"
                else -> state.takedowns.any { it.str("release_public_id") == rel.str("public_id") && it.s("status") != "cancelled" }
            }
        }
        val filtered = inCategory.filter { rel ->
            releaseMatches(rel, q) &&
                (platformIds.isEmpty() || rel.objs("platforms").any { it.str("platform_id") in platformIds }) &&
                (statuses.isEmpty() || catalogueStatus(state, rel) in statuses)
        }.sortedWith(compareByDescending<JsonObject> { it.str("release_date") ?: "" }.thenBy { it.s("title") })
        val pg = Page(filtered, page, size)
        val facets = inCategory.flatMap { it.objs("platforms") }.map { it.s("platform_id") }.distinct().map { id ->
            val p = state.platforms().firstOrNull { it.str("id") == id }
            obj("id" to id, "name" to state.platformName(id), "platform_type" to p?.str("platform_type"))
        }
        req.okMeta(
            obj("items" to pg.items.map { releaseCard(state, req, it) }, "platforms" to facets, "total_count" to pg.total),
            req.pageMeta(page, size, pg, asOf, "release_date_desc"),
        )
    }

    r.get("$API/release-library/{id}") { req ->
        req.member(state)
        req.ok(releaseDetail(state, req, state.release(req.p("id")), library = true))
    }

    r.get("$API/release-library/{rid}/tracks/{tid}") { req ->
        req.member(state)
        val rel = state.release(req.p("rid"))
        req.ok(libraryTrack(req, rel, rel.track(req.p("tid"))))
    }

    r.get("$API/catalog") { req ->
        req.member(state)
        val page = req.int("page", 1, 1, 10_000)
        val size = req.int("page_size", 20, 1, 100)
        val asOf = req.snapshot()
        val status = req.q("status")
        if (status != null && status !in setOf("draft", "review", "scheduled", "live", "takedown")) invalid("status", "is not a release status")
        val all = state.releasesFor(state.creator.id).filter { status == null || releaseStatus(it) == status }
            .sortedWith(compareByDescending<JsonObject> { it.str("release_date") ?: "" }.thenBy { it.s("title") })
        val pg = Page(all, page, size)
        req.okMeta(
            obj("items" to pg.items.map { releaseCard(state, req, it) }, "platforms" to emptyList<Any>(), "total_count" to pg.total),
            req.pageMeta(page, size, pg, asOf, "release_date_desc"),
        )
    }

    r.get("$API/releases/{id}") { req ->
        req.member(state)
        req.ok(releaseDetail(state, req, state.release(req.p("id")), library = false))
    }

    r.get("$API/releases/{rid}/tracks/{tid}") { req ->
        req.member(state)
        val rel = state.release(req.p("rid"))
        req.ok(trackDetail(req, rel, rel.track(req.p("tid"))))
    }

    r.get("$API/search") { req ->
        req.member(state)
        val q = req.q("q").orEmpty().trim()
        val types = req.q("types").orEmpty().split(',').filter { it.isNotBlank() }.toSet()
            .ifEmpty { setOf("release", "track", "help", "document") }
        val page = req.int("page", 1, 1, 10_000)
        val size = req.int("page_size", 20, 1, 100)
        val asOf = req.snapshot()
        val results = mutableListOf<JsonObject>()
        if (q.isNotEmpty()) {
            if ("release" in types) state.releases.filter { releaseMatches(it, q) }.forEach { rel ->
                results += obj("type" to "release", "public_id" to rel.s("public_id"), "title" to rel.s("title"),
                    "subtitle" to rel.strs("artist_names").joinToString(", ").ifEmpty { rel.str("release_type") ?: "Release" },
                    "release_public_id" to rel.s("public_id"), "target_url" to null)
            }
            if ("track" in types) state.releases.forEach { rel ->
                rel.objs("tracks").filter { t -> q.split(Regex("\\s+")).all { matches(t.str("title"), it) } }.forEach { t ->
                    results += obj("type" to "track", "public_id" to t.s("public_id"), "title" to t.s("title"),
                        "subtitle" to rel.s("title"), "release_public_id" to rel.s("public_id"), "target_url" to null)
                }
            }
            if ("help" in types) {
                val faq = state.section("support").o(state.creator.locale)?.objs("faq") ?: state.section("support").o("en")?.objs("faq").orEmpty()
                faq.filter { matches(it.str("question"), q) || matches(it.str("answer"), q) }.forEach { f ->
                    results += obj("type" to "help", "public_id" to f.s("id"), "title" to f.s("question"),
                        "subtitle" to f.s("answer").take(120), "release_public_id" to null, "target_url" to "${req.origin}/help/${f.s("id")}")
                }
            }
            if ("document" in types) {
                state.section("legal").forEach { (kind, doc) ->
                    doc as JsonObject
                    val title = if (kind == "terms") state.terms.s("heading") else doc.s("title")
                    val body = if (kind == "terms") state.terms.s("legal_body") else doc.s("body")
                    if (matches(title, q) || matches(body, q)) {
                        results += obj("type" to "document", "public_id" to "doc_$kind", "title" to title,
                            "subtitle" to "Version ${if (kind == "terms") state.terms.s("version") else doc.s("version")}",
                            "release_public_id" to null, "target_url" to "${req.origin}/legal/$kind")
                    }
                }
            }
        }
        val pg = Page(results, page, size)
        req.okMeta(obj("items" to pg.items), req.pageMeta(page, size, pg, asOf, "relevance"))
    }

    r.post("$API/deep-links/resolve") { req ->
        req.member(state)
        val body = req.json()
        if (body.has("path")) return@post resolveGrowthDeepLink(state, req, body.reqStr("path"))
        val url = body.reqStr("url")
        val path = url.substringAfter("://").let { rest -> if (url.startsWith("garrimex://")) rest else rest.substringAfter('/', "") }
            .substringBefore('?').trim('/')
        val parts = path.split('/').filter { it.isNotEmpty() }.let { if (it.firstOrNull() == "mobile") it.drop(1) else it }
            .map { it.replace('-', '_') }
        fun resolved(destination: String, id: String?) = req.ok(obj("resolved" to true, "destination" to destination, "public_id" to id))
        val unresolved = req.ok(obj("resolved" to false, "destination" to null, "public_id" to null))
        when {
            parts.isEmpty() || parts == listOf("dashboard") || parts == listOf("home") -> resolved("dashboard", null)
            parts[0] in setOf("releases", "release") && parts.size >= 2 -> {
                val rel = state.releases.firstOrNull { it.str("public_id") == parts[1] } ?: return@post unresolved
                if (parts.size >= 4 && parts[2] == "tracks") {
                    val t = rel.objs("tracks").firstOrNull { it.str("public_id") == parts[3] } ?: return@post unresolved
                    resolved("track", t.s("public_id"))
                } else resolved("release", rel.s("public_id"))
            }
            parts[0] in setOf("tracks", "track") && parts.size >= 2 -> {
                if (state.releases.none { rel -> rel.objs("tracks").any { it.str("public_id") == parts[1] } }) return@post unresolved
                resolved("track", parts[1])
            }
            parts[0] == "notifications" -> resolved("notifications", parts.getOrNull(1)?.takeIf { id -> state.notifications.any { it.str("public_id") == id } })
            parts[0] in setOf("distribution", "release_draft", "members") -> resolved("dashboard", null)
            parts[0] == "profile" || parts == listOf("account", "profile") -> resolved("profile", null)
            parts[0] == "security" || parts == listOf("account", "security") -> resolved("security", null)
            else -> unresolved
        }
    }

    // ---- notifications ----

    fun unread(n: JsonObject) = n.str("read_at") == null
    fun inWindow(n: JsonObject, days: Int?, asOf: Instant): Boolean {
        val created = parseTs(n.str("created_at")) ?: return false
        if (created.isAfter(asOf)) return false
        return days == null || !created.isBefore(asOf.minusSeconds(days * 86_400L))
    }

    r.get("$API/notifications") { req ->
        req.member(state)
        val page = req.int("page", 1, 1, 10_000)
        val size = req.int("page_size", 25, 1, 100)
        val filter = req.q("filter") ?: "all"
        if (filter !in setOf("all", "unread")) invalid("filter", "must be all or unread")
        val category = req.q("category")
        if (category != null && category !in setOf("all", "release", "payment", "takedown")) invalid("category", "is not a notification category")
        val windowDays = req.q("window_days")?.let { req.int("window_days", 90, 1, 365) }
        val asOf = req.snapshot()
        val scoped = state.notifications.filter { inWindow(it, windowDays, asOf) }
        val items = scoped.filter { n ->
            (filter == "all" || unread(n)) && (category == null || category == "all" || n.str("category") == category)
        }.sortedByDescending { it.str("created_at") }
        val pg = Page(items, page, size)
        val extra = linkedMapOf<String, Any?>()
        if (category != null) {
            val today = java.time.LocalDate.ofInstant(asOf, java.time.ZoneOffset.UTC)
            extra["inbox_scope"] = obj(
                "category" to category,
                "window_days" to windowDays,
                "timezone" to "UTC",
                "from_at" to windowDays?.let { ts(asOf.minusSeconds(it * 86_400L)) },
                "until_at" to ts(asOf),
                "today" to today.toString(),
            )
        }
        extra["all_unread_count"] = scoped.count(::unread)
        extra["category_counts"] = listOf("release", "payment", "takedown").associateWith { c -> scoped.count { unread(it) && it.str("category") == c } }
        req.okMeta(
            obj("items" to pg.items.map {
                it.only("public_id", "kind", "title", "body", "read_at", "created_at", "category", "action_url", "event")
                    .with("read_at" to it.str("read_at"))
            }),
            req.pageMeta(page, size, pg, asOf, "created_at_desc", extra),
        )
    }

    r.post("$API/notifications/{id}/read") { req ->
        req.member(state)
        val now = ts(Clock.now())
        val n = state.notifications.update({ it.str("public_id") == req.p("id") }) { if (it.str("read_at") == null) it.with("read_at" to now) else it }
            ?: notFound()
        req.ok(obj("public_id" to n.s("public_id"), "read_at" to n.str("read_at")))
    }

    r.post("$API/notifications/read-all") { req ->
        req.member(state)
        val windowDays = req.q("window_days")?.let { req.int("window_days", 90, 1, 365) }
        val asOf = req.snapshot()
        val category = req.q("category")?.takeIf { it != "all" }
        val now = ts(Clock.now())
        var count = 0
        for (i in state.notifications.indices) {
            val n = state.notifications[i]
            if (unread(n) && inWindow(n, windowDays, asOf) && (category == null || n.str("category") == category)) {
                state.notifications[i] = n.with("read_at" to now)
                count++
            }
        }
        req.ok(obj("updated_count" to count))
    }

    // ---- takedowns ----

    r.get("$API/release-takedown-candidates") { req ->
        req.member(state)
        val page = req.int("page", 1, 1, 10_000)
        val size = req.int("page_size", 25, 1, 100)
        val q = req.q("q").orEmpty()
        val target = req.q("release_public_id")
        val all = state.releasesFor(state.creator.id).filter { rel ->
            (target == null || rel.str("public_id") == target) && releaseMatches(rel, q) &&
                (rel.bool("can_request_takedown") ?: false) && state.platformRows(rel).any { it.str("status") == "live" }
        }
        val pg = Page(all, page, size)
        val items = pg.items.map { rel ->
            val rows = state.platformRows(rel)
            val byPlatform = rows.groupBy { it.s("platform_id") }
            obj(
                "release_public_id" to rel.s("public_id"),
                "title" to rel.s("title"),
                "artwork" to artwork(req, rel),
                "release_type" to rel.str("release_type"),
                "live_since" to rows.mapNotNull { it.str("live_on") }.minOrNull(),
                "live_baseline_token" to baseline(state, rel),
                "public_links_uncertain" to (rel.str("muziclink_url") == null),
                "platforms" to byPlatform.map { (pid, list) ->
                    val live = list.filter { it.str("status") == "live" }
                    val pending = list.any { it.str("decision_status") == "pending" }
                    obj(
                        "platform_id" to pid,
                        "name" to list.first().s("name"),
                        "release_row_ids" to list.map { it.s("release_row_id") },
                        "available" to (live.isNotEmpty() && !pending),
                        "unavailable_reason" to when { pending -> "takedown_pending"; live.isEmpty() -> "not_live"; else -> null },
                        "logo" to state.platforms().firstOrNull { it.str("id") == pid }?.str("logo")?.let { signedMedia(req, it, "platform_artwork") },
                    )
                },
            )
        }
        req.raw(obj("data" to obj("items" to items, "total_count" to pg.total), "meta" to obj("request_id" to req.requestId, "current_page" to page, "has_next_page" to pg.hasNext)))
    }

    r.get("$API/release-takedown-submissions") { req ->
        req.member(state)
        val page = req.int("page", 1, 1, 10_000)
        val size = req.int("page_size", 25, 1, 100)
        val all = state.takedowns.sortedByDescending { it.str("requested_at") ?: it.str("completed_on") ?: "" }
        val pg = Page(all, page, size)
        req.raw(obj(
            "data" to obj("items" to pg.items.map { takedownItem(state, req, it) }, "total_count" to pg.total),
            "meta" to obj("request_id" to req.requestId, "current_page" to page, "has_next_page" to pg.hasNext),
        ))
    }

    val takedownKeys = mutableMapOf<String, String>()

    r.post("$API/releases/{id}/takedown-submissions") { req ->
        req.member(state)
        val key = req.header("Idempotency-Key")
        if (key != null) takedownKeys[key]?.let { id ->
            return@post req.ok(obj("item" to takedownItem(state, req, state.takedowns.first { it.s("id") == id })))
        }
        val rel = state.release(req.p("id"))
        if ((rel.str("role") ?: "owner") != "owner") forbidden("Only the release owner can request a takedown.")
        val body = req.json()
        val ids = body.strs("platform_ids")
        val fields = linkedMapOf<String, List<String>>()
        if (ids.isEmpty()) fields["platform_ids"] = listOf("Choose at least one platform.")
        if (body.bool("consequence_confirmed") != true) fields["consequence_confirmed"] = listOf("Confirm that you understand what a takedown does.")
        if (fields.isNotEmpty()) invalid(fields)
        if (body.str("live_baseline_token") != baseline(state, rel)) conflict("This release changed since you opened it. Review the platforms again.")
        val rows = state.platformRows(rel)
        val chosen = rows.filter { it.s("platform_id") in ids || it.s("release_row_id") in ids }
        if (chosen.size < ids.distinct().size.coerceAtMost(chosen.size) || chosen.isEmpty() ||
            chosen.any { it.str("status") != "live" || it.str("decision_status") == "pending" }
        ) invalid("platform_ids", "Choose platforms where the release is live.")
        val now = ts(Clock.now())
        val live = rows.count { it.str("status") == "live" }
        val t = obj(
            "id" to "tdr_${randomAlnum(12)}",
            "source" to "submission",
            "release_public_id" to rel.s("public_id"),
            "title" to rel.s("title"),
            "status" to "pending",
            "selection_scope" to if (chosen.size == live) "all_live" else "selected",
            "selected_platform_count" to chosen.map { it.s("platform_id") }.distinct().size,
            "live_platform_count" to live,
            "requested_at" to now,
            "reviewed_at" to null,
            "completed_on" to null,
            "cancelled_at" to null,
            "platforms" to chosen.map {
                obj("release_row_id" to it.s("release_row_id"), "platform_id" to it.s("platform_id"), "name" to it.s("name"),
                    "decision_status" to "pending", "delivery_status" to "live", "requested_at" to now,
                    "reviewed_at" to null, "completed_on" to null)
            },
        )
        state.takedowns += t
        if (key != null) takedownKeys[key] = t.s("id")
        state.notify("takedown", "system", "Takedown requested", "We received your takedown request for ${rel.s("title")}.", "garrimex://takedowns", null)
        req.ok(obj("item" to takedownItem(state, req, t)), 201)
    }

    r.patch("$API/release-takedown-submissions/{id}/cancel") { req ->
        req.member(state)
        val t = state.takedowns.firstOrNull { it.str("id") == req.p("id") } ?: notFound()
        if (t.s("source") != "submission" || t.s("status") != "pending") conflict("This takedown can no longer be cancelled.")
        val now = ts(Clock.now())
        val updated = state.takedowns.update({ it === t }) {
            it.with("status" to "cancelled", "cancelled_at" to now,
                "platforms" to it.objs("platforms").map { p -> p.with("decision_status" to "cancelled") })
        }!!
        req.ok(obj("item" to takedownItem(state, req, updated)))
    }
}

/** Adds an inbox notification (new work the server did). */
fun State.notify(category: String, kind: String, title: String, body: String, actionUrl: String?, event: String?) {
    notifications += obj(
        "public_id" to "ntf_${randomAlnum(12)}",
        "kind" to kind,
        "title" to title,
        "body" to body,
        "read_at" to null,
        "created_at" to ts(Clock.now()),
        "category" to category,
        "action_url" to actionUrl,
        "event" to event,
    )
}
