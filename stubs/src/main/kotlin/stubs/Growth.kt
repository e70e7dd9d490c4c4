/*
 * Serves promotion, chat, connected-platform, platform-rate and support-case endpoints from
 * in-memory State, and resolves deep-link paths to an available route or a not_found or
 * unsupported reason. Each route handler first calls req.member(state), then checks query and body
 * fields by throwing through invalid, notFound, conflict or forbidden, and builds JsonObject
 * responses with obj and the JsonObject accessors. Analytics counts under THRESHOLD (10) become
 * zero per day, are hidden or folded into the largest group in breakdowns, or are marked
 * suppressed in all-time clicks. Idempotency-Key replays are kept in maps and a set inside
 * registerGrowthRoutes rather than in State, and message lists are paged backward from a cursor.
 */
package stubs

import java.time.LocalDate
import java.util.Base64
import kotlinx.serialization.json.JsonObject

// Promotion (music links) with daily counts, chat threads, support cases, platform health and
// rates, and the growth deep-link resolver.

private const val THRESHOLD = 10

private fun suppress(n: Int) = if (n >= THRESHOLD) n else 0

private fun growthMeta(req: Req, page: Int, size: Int, pg: Page<*>, sort: String, extra: Map<String, Any?> = emptyMap()) =
    obj(linkedMapOf<String, Any?>(
        "request_id" to req.requestId, "current_page" to page, "page_size" to size, "has_next_page" to pg.hasNext,
        "total_pages" to pg.totalPages, "sort" to sort, "total_count" to pg.total,
    ) + extra)

private fun allTimeClicks(p: JsonObject): JsonObject {
    val total = p.objs("daily").sumOf { it.int("clicks") ?: 0 }
    return when {
        p.objs("daily").isEmpty() -> obj("count" to null, "status" to "unavailable", "coverage" to "recorded_events", "suppressed_below" to THRESHOLD)
        total in 1 until THRESHOLD -> obj("count" to null, "status" to "suppressed", "coverage" to "recorded_events", "suppressed_below" to THRESHOLD)
        else -> obj("count" to total, "status" to "available", "coverage" to "recorded_events", "suppressed_below" to THRESHOLD)
    }
}

private fun art(req: Req, name: String, alt: String, size: Int = 600): JsonObject {
    val expires = Clock.now().plusSeconds(3600)
    return obj("url" to "${req.origin}/media/$name.png", "expires_at" to ts(expires),
        "width" to size, "height" to size, "alt" to alt)
}

private fun promotionSummary(req: Req, p: JsonObject) = obj(
    "id" to p.s("id"),
    "title" to p.s("title"),
    "artist" to p.s("artist"),
    "status" to p.s("status"),
    "role" to (p.str("role") ?: "owner"),
    "updated_at" to p.s("updated_at"),
    "destination_covers" to p.objs("destinations").take(4).map { art(req, it.str("cover") ?: "cover-${it.s("name")}", it.s("name"), 120) },
    "share_url" to p.s("share_url"),
    "destination_count" to p.objs("destinations").size,
    "availability" to (p.str("availability") ?: "live"),
    "can_share" to (p.bool("can_share") ?: true),
    "created_at" to p.str("created_at"),
    "all_time_clicks" to allTimeClicks(p),
)

private fun promotionDetail(req: Req, p: JsonObject) = obj(
    "id" to p.s("id"),
    "title" to p.s("title"),
    "artist" to p.s("artist"),
    "hero" to p.str("hero")?.let { art(req, it, p.s("title")) },
    "share_url" to p.s("share_url"),
    "analytics_available" to p.objs("daily").isNotEmpty(),
    "destinations" to p.objs("destinations").map { it.only("name", "url") },
    "availability" to (p.str("availability") ?: "live"),
    "can_share" to (p.bool("can_share") ?: true),
    "release_date" to p.str("release_date"),
    "release_type" to p.str("release_type"),
    "style" to p.o("style"),
    "can_edit_style" to ((p.bool("can_edit_style") ?: false) && (p.str("role") ?: "owner") == "owner"),
    "all_time_clicks" to allTimeClicks(p),
)

/**
 * Splits [total] over [shares] (label -> fraction): groups under the threshold are hidden, and a
 * hidden remainder below the threshold is folded into the largest group, so nothing singles out
 * fewer than ten visitors.
 */
private fun breakdown(total: Int, shares: JsonObject?, key: String): List<JsonObject> {
    if (total == 0 || shares == null) return emptyList()
    val counts = shares.entries.map { (label, f) -> label to (total * (f.toString().toDoubleOrNull() ?: 0.0)).toInt() }
        .filter { it.second >= THRESHOLD }.sortedByDescending { it.second }.toMutableList()
    val hidden = total - counts.sumOf { it.second }
    if (hidden in 1 until THRESHOLD && counts.isNotEmpty()) counts[0] = counts[0].first to counts[0].second + hidden
    return counts.map { (label, n) -> obj(key to label, "count" to n) }
}

private const val PORTAL_ORIGIN = "https://portal.soundcrew.example"

fun resolveGrowthDeepLink(state: State, req: Req, path: String): Resp {
    val parts = path.trim().removePrefix("garrimex://").split('/').filter { it.isNotEmpty() }
    fun available(route: String, target: String? = null) =
        req.ok(obj("status" to "available", "route" to route, "target_id" to target, "reason" to null))
    fun unavailable(reason: String) =
        req.ok(obj("status" to "unavailable", "route" to null, "target_id" to null, "reason" to reason))
    return when {
        parts == listOf("connected-platforms") -> available("connected_platforms")
        parts == listOf("platform-rates") -> available("platform_rates")
        parts == listOf("promotion") -> available("promotion_library")
        parts == listOf("chat") -> available("chat_inbox")
        parts.size == 2 && parts[0] == "promotion" ->
            if (state.promotions.any { it.str("id") == parts[1] }) available("promotion_detail", parts[1]) else unavailable("not_found")
        parts.size == 2 && parts[0] == "chat" ->
            if (state.chats.any { it.str("id") == parts[1] }) available("chat_thread", parts[1]) else unavailable("not_found")
        parts.size == 3 && parts[0] == "support" && parts[1] == "cases" ->
            when {
                parts[2] == "new" -> available("support_case")
                state.supportCases.any { it.str("id") == parts[2] } -> available("support_case", parts[2])
                else -> unavailable("not_found")
            }
        else -> unavailable("unsupported")
    }
}

private fun message(m: JsonObject) = obj(
    "id" to m.s("id"), "author" to m.s("author"), "body" to m.s("body"), "created_at" to m.s("created_at"),
    "seen_at" to m.str("seen_at"),
    "attachments" to m.objs("attachments").map { it.only("id", "filename", "content_type", "byte_size") },
)

private fun threadDto(t: JsonObject): JsonObject {
    val messages = t.objs("messages")
    val last = messages.lastOrNull()
    val readThrough = t.str("read_through")
    val readIndex = messages.indexOfFirst { it.str("id") == readThrough }
    val unread = messages.withIndex().any { (i, m) -> i > readIndex && m.str("author") != "creator" }
    return obj(
        "id" to t.s("id"), "subject" to t.s("subject"), "context" to (t.str("context") ?: ""), "unread" to unread,
        "updated_at" to (last?.str("created_at") ?: t.s("created_at")),
        "category" to t.str("category"), "status" to t.str("status"),
        "preview" to last?.str("body")?.take(140), "preview_author" to last?.str("author"),
    )
}

private fun supportThread(c: JsonObject) = obj(
    "id" to c.s("id"), "case_number" to c.s("case_number"), "subject" to c.s("subject"), "category" to c.s("category"),
    "status" to c.s("status"), "created_at" to c.s("created_at"), "messages" to c.objs("messages").map(::message),
)

fun registerGrowthRoutes(r: Router, state: State) {
    r.get("$API/promotion") { req ->
        req.member(state)
        val scope = req.q("scope") ?: "accessible"
        if (scope !in setOf("owned", "owner_links", "accessible")) invalid("scope", "is not supported")
        val status = req.q("status")
        if (status != null && status !in setOf("active", "paused")) invalid("status", "is not supported")
        val sort = req.q("sort") ?: "created_at_desc_id_desc"
        val comparator = when (sort) {
            "created_at_desc_id_desc" -> compareByDescending<JsonObject> { it.str("created_at") ?: "" }.thenByDescending { it.s("id") }
            "updated_at_desc_id_desc" -> compareByDescending<JsonObject> { it.s("updated_at") }.thenByDescending { it.s("id") }
            "updated_at_asc_id_asc" -> compareBy<JsonObject> { it.s("updated_at") }.thenBy { it.s("id") }
            else -> invalid("sort", "is not supported")
        }
        val page = req.int("page", 1, 1, 10_000)
        val size = req.int("page_size", 10, 1, 50)
        val q = req.q("q").orEmpty().trim()
        val all = state.promotions.filter { p ->
            val role = p.str("role") ?: "owner"
            (scope == "accessible" || role == "owner") &&
                (status == null || p.str("status") == status) &&
                (q.isEmpty() || p.s("title").contains(q, true) || p.s("artist").contains(q, true))
        }.sortedWith(comparator)
        val pg = Page(all, page, size)
        req.raw(obj("data" to pg.items.map { promotionSummary(req, it) }, "meta" to growthMeta(req, page, size, pg, sort)))
    }

    r.get("$API/promotion/{id}") { req ->
        req.member(state)
        val p = state.promotions.byKey("id", req.p("id")) ?: notFound()
        req.ok(promotionDetail(req, p))
    }

    val styleKeys = mutableMapOf<String, JsonObject>()
    r.patch("$API/promotion/{id}/style") { req ->
        req.member(state)
        val key = req.header("Idempotency-Key")
        key?.let { styleKeys[it] }?.let { return@patch req.ok(it) }
        val p = state.promotions.byKey("id", req.p("id")) ?: notFound()
        if ((p.str("role") ?: "owner") != "owner" || p.bool("can_edit_style") != true) forbidden("You can't change this link's style.")
        val body = req.json()
        val current = p.o("style") ?: obj("theme" to "black", "background" to "default", "background_color" to null)
        val theme = body.str("theme") ?: current.str("theme")
        val background = body.str("background") ?: current.str("background")
        val color = if (body.has("background_color")) body.str("background_color") else current.str("background_color")
        val fields = linkedMapOf<String, List<String>>()
        if (theme !in setOf("black", "white")) fields["theme"] = listOf("Choose black or white.")
        if (background !in setOf("default", "custom")) fields["background"] = listOf("Choose default or custom.")
        if (color != null && !Regex("^#[0-9A-Fa-f]{6}$").matches(color)) fields["background_color"] = listOf("Use a #RRGGBB colour.")
        if (background == "custom" && color == null) fields["background_color"] = listOf("Choose a colour for a custom background.")
        if (fields.isNotEmpty()) invalid(fields)
        val style = obj("theme" to theme, "background" to background, "background_color" to color?.uppercase())
        state.promotions.update({ it === p }) { it.with("style" to style, "updated_at" to ts(Clock.now())) }
        val result = obj("id" to p.s("id"), "style" to style, "can_edit_style" to true)
        if (key != null) styleKeys[key] = result
        req.ok(result)
    }

    r.get("$API/promotion/{id}/report") { req ->
        req.member(state)
        val p = state.promotions.byKey("id", req.p("id")) ?: notFound()
        val from = parseDate(req.q("from")) ?: invalid("from", "must be a date")
        val to = parseDate(req.q("to")) ?: invalid("to", "must be a date")
        val days = java.time.temporal.ChronoUnit.DAYS.between(from, to) + 1
        if (days !in 1..90) invalid("to", "The range must cover 1 to 90 days.")
        val daily = p.objs("daily").associateBy { it.s("date") }
        val dates = (0 until days).map { from.plusDays(it) }
        val views = dates.map { d -> obj("date" to d.toString(), "count" to suppress(daily[d.toString()]?.int("views") ?: 0)) }
        val clicks = dates.map { d -> obj("date" to d.toString(), "count" to suppress(daily[d.toString()]?.int("clicks") ?: 0)) }
        val total = views.sumOf { it.int("count")!! }
        val clickTotal = clicks.sumOf { it.int("count")!! }
        req.ok(obj(
            "id" to p.s("id"), "title" to p.s("title"), "from" to from.toString(), "to" to to.toString(),
            "total" to total, "click_total" to clickTotal, "suppressed_below" to THRESHOLD,
            "device_classes" to breakdown(total, p.o("devices"), "device_class"),
            "days" to views, "click_days" to clicks,
            "platform_clicks" to breakdown(clickTotal, p.o("platform_clicks"), "label"),
            "referrers" to breakdown(total, p.o("referrers"), "label"),
            "countries" to breakdown(total, p.o("countries"), "label"),
        ))
    }

    // ---- chat ----

    r.get("$API/chat") { req ->
        req.member(state)
        val page = req.int("page", 1, 1, 10_000)
        val size = req.int("limit", 50, 1, 100)
        val category = req.q("category")
        val status = req.q("status")
        if (category != null && category !in setOf("distribution", "studio", "finance", "ai")) invalid("category", "is not supported")
        if (status != null && status !in setOf("open", "waiting", "resolved", "closed")) invalid("status", "is not supported")
        val all = state.chats.filter { (category == null || it.str("category") == category) && (status == null || it.str("status") == status) }
            .map(::threadDto).sortedByDescending { it.s("updated_at") }
        val pg = Page(all, page, size)
        val applied = if (category == null && status == null) null else obj("category" to category, "status" to status)
        req.raw(obj("data" to pg.items, "meta" to growthMeta(req, page, size, pg, "updated_at_desc", mapOf("applied_filters" to applied))))
    }

    r.get("$API/chat/{id}") { req ->
        req.member(state)
        req.ok(threadDto(state.chats.byKey("id", req.p("id")) ?: notFound()))
    }

    fun messagesPage(t: JsonObject, limit: Int, cursor: String?): JsonObject {
        val all = t.objs("messages")
        val end = if (cursor == null) all.size else all.indexOfFirst { it.str("id") == cursor }.takeIf { it >= 0 } ?: invalid("cursor", "is not valid")
        val start = (end - limit).coerceAtLeast(0)
        val batch = all.subList(start, end)
        return obj("data" to batch.map(::message), "next_cursor" to if (start > 0) batch.first().s("id") else null)
    }

    r.get("$API/chat/{id}/messages") { req ->
        req.member(state)
        val t = state.chats.byKey("id", req.p("id")) ?: notFound()
        req.raw(messagesPage(t, req.int("limit", 20, 1, 100), req.q("cursor")))
    }

    val replyKeys = mutableMapOf<String, String>()
    r.post("$API/chat/{id}/replies") { req ->
        req.member(state)
        val t = state.chats.byKey("id", req.p("id")) ?: notFound()
        val key = req.header("Idempotency-Key")
        if (key != null && replyKeys[key] == t.s("id")) return@post req.raw(messagesPage(t, 20, null))
        if (t.str("status") == "closed") conflict("This conversation is closed.")
        val body = req.json()
        val text = body.str("body")?.trim().orEmpty()
        val attachment = body.o("attachment")
        if (text.isEmpty() && attachment == null) invalid("body", "Write a message.")
        if (text.length > 4000) invalid("body", "Use at most 4000 characters.")
        val attachments = mutableListOf<JsonObject>()
        if (attachment != null) {
            val filename = attachment.str("filename")?.takeIf { it.isNotBlank() && it.length <= 128 && '/' !in it && '\\' !in it }
                ?: invalid("attachment.filename", "is not a valid file name")
            val type = attachment.str("content_type")
            if (type !in setOf("image/png", "image/jpeg", "application/pdf")) invalid("attachment.content_type", "Use a PNG, JPEG or PDF file.")
            val bytes = runCatching { Base64.getDecoder().decode(attachment.str("data_base64").orEmpty()) }.getOrNull()
                ?.takeIf { it.isNotEmpty() } ?: invalid("attachment.data_base64", "is not valid base64")
            if (bytes.size > 10 * 1024 * 1024) invalid("attachment", "Use a file of at most 10 MB.")
            val id = "att_${randomAlnum(12)}"
            state.attachments[id] = StoredFile(bytes, type!!, filename, Clock.now())
            attachments += obj("id" to id, "filename" to filename, "content_type" to type, "byte_size" to bytes.size)
        }
        val msg = obj("id" to "msg_${randomAlnum(12)}", "author" to "creator", "body" to text, "created_at" to ts(Clock.now()),
            "seen_at" to null, "attachments" to attachments)
        val updated = state.chats.update({ it === t }) {
            it.with("messages" to it.objs("messages") + msg, "read_through" to msg.s("id"),
                "status" to if (it.str("status") == "resolved") "open" else it.str("status"))
        }!!
        if (key != null) replyKeys[key] = t.s("id")
        req.raw(messagesPage(updated, 20, null), 201)
    }

    fun attachmentOf(t: JsonObject, id: String): JsonObject =
        t.objs("messages").flatMap { it.objs("attachments") }.firstOrNull { it.str("id") == id } ?: notFound()

    fun attachmentFile(a: JsonObject): StoredFile = state.attachments[a.s("id")] ?: run {
        val type = a.s("content_type")
        val bytes = if (type.startsWith("image/")) Media.png(a.str("file") ?: a.s("id"), 640, 480) else Media.pdf(a.s("filename"))
        StoredFile(bytes, if (type.startsWith("image/")) "image/png" else type, a.s("filename"), Clock.now()).also { state.attachments[a.s("id")] = it }
    }

    // The app hands download links to the system only from the portal's host (MainActivity's trusted hosts).
    r.post("$API/chat/{id}/attachments/{a}/download-grants") { req ->
        req.member(state)
        val t = state.chats.byKey("id", req.p("id")) ?: notFound()
        val a = attachmentOf(t, req.p("a"))
        val token = randomToken(18)
        val expires = Clock.now().plusSeconds(300)
        state.downloads[token] = attachmentFile(a) to expires
        req.ok(obj("id" to a.s("id"), "thread_id" to t.s("id"), "purpose" to "support_attachment", "filename" to a.s("filename"),
            "expires_at" to ts(expires), "url" to "$PORTAL_ORIGIN/support-attachments/$token"), 201)
    }

    r.get("$API/chat/{id}/attachments/{a}/preview") { req ->
        req.member(state)
        val t = state.chats.byKey("id", req.p("id")) ?: notFound()
        val a = attachmentOf(t, req.p("a"))
        if (!a.s("content_type").startsWith("image/")) throw ApiException(404, "not_found", "This attachment has no preview.")
        val thumb = Media.thumbnail(attachmentFile(a).bytes, 80) ?: Media.png(a.s("id"), 80, 80)
        req.ok(obj("id" to a.s("id"), "thread_id" to t.s("id"), "content_type" to "image/png",
            "data_base64" to Base64.getEncoder().encodeToString(thumb)))
    }

    r.post("$API/chat/{id}/read") { req ->
        req.member(state)
        val t = state.chats.byKey("id", req.p("id")) ?: notFound()
        val through = req.json().reqStr("through_message_id")
        val messages = t.objs("messages")
        val index = messages.indexOfFirst { it.str("id") == through }
        if (index < 0) invalid("through_message_id", "is not a message of this conversation")
        val currentIndex = messages.indexOfFirst { it.str("id") == t.str("read_through") }
        val now = ts(Clock.now())
        val readThrough = if (index > currentIndex) through else t.s("read_through")
        state.chats.update({ it === t }) {
            it.with("read_through" to readThrough, "messages" to messages.mapIndexed { i, m ->
                if (i <= index && m.str("author") != "creator" && m.str("seen_at") == null) m.with("seen_at" to now) else m
            })
        }
        req.raw(obj("data" to obj("thread_id" to t.s("id"), "read_through_message_id" to readThrough, "read_at" to now)))
    }

    // ---- platforms ----

    r.get("$API/connected-platforms") { req ->
        req.member(state)
        req.ok(state.platforms().filter { it.bool("connected") == true }.map { p ->
            obj("platform_id" to p.s("id"), "name" to p.s("name"), "status" to (p.str("health") ?: "unknown"),
                "checked_at" to p.str("checked_at"), "repair_kind" to (p.str("repair_kind") ?: "none"))
        })
    }

    r.get("$API/platform-rates") { req ->
        req.member(state)
        val territory = req.q("territory") ?: invalid("territory", "is required")
        val currency = req.q("currency") ?: invalid("currency", "is required")
        val asOf = req.q("as_of")?.let { parseDate(it) ?: invalid("as_of", "must be a date") } ?: Clock.today()
        val rates = state.root.objs("platform_rates").filter {
            it.str("territory") == territory && it.str("currency") == currency && LocalDate.parse(it.s("effective_on")) <= asOf
        }.groupBy { it.s("platform") to (it.str("usage_kind") ?: "") }
            .map { (_, list) -> list.maxBy { it.s("effective_on") } }
            .sortedBy { it.s("platform") }
        req.ok(rates.map { r ->
            val available = r.bool("available") ?: true
            obj("platform" to r.s("platform"), "territory" to territory, "currency" to currency, "effective_on" to r.s("effective_on"),
                "basis" to (r.str("basis") ?: "per_stream"),
                "source_url" to if (available) r.str("source_url") else null, "available" to available,
                "min" to if (available) r.str("min") else null, "max" to if (available) r.str("max") else null,
                "unavailable_reason" to if (available) null else (r.str("unavailable_reason") ?: "not_published"),
                "usage_kind" to r.str("usage_kind"), "usage_basis" to r.str("usage_basis"), "group" to r.str("group"),
                "availability_status" to if (available) "available" else "unavailable")
        })
    }

    // ---- support cases ----

    val caseKeys = mutableMapOf<String, String>()
    r.post("$API/support/cases") { req ->
        req.member(state)
        val key = req.header("Idempotency-Key")
        val existing = key?.let { caseKeys[it] }?.let { id -> state.supportCases.byKey("id", id) }
        val case = existing ?: run {
            val body = req.json()
            val category = body.str("category")
            val subject = body.str("subject")?.trim().orEmpty()
            val text = body.str("body")?.trim().orEmpty()
            val fields = linkedMapOf<String, List<String>>()
            if (category !in SUPPORT_CATEGORIES) fields["category"] = listOf("Choose a topic.")
            if (subject.length !in 3..120) fields["subject"] = listOf("Write a subject of 3 to 120 characters.")
            if (text.length !in 10..4000) fields["body"] = listOf("Describe the problem in 10 to 4000 characters.")
            val upload = body.str("upload_intent_id")
            if (upload != null && upload !in state.uploads) fields["upload_intent_id"] = listOf("The attachment was not uploaded.")
            if (fields.isNotEmpty()) invalid(fields)
            val now = ts(Clock.now())
            val c = obj(
                "id" to "sup_${randomAlnum(12)}", "case_number" to "SUP-${state.nextNumber() + 10000}", "subject" to subject,
                "category" to category, "status" to "open", "created_at" to now,
                "messages" to listOf(obj("id" to "msg_${randomAlnum(12)}", "author" to "creator", "body" to text, "created_at" to now,
                    "seen_at" to null, "attachments" to emptyList<Any>())),
            )
            state.supportCases += c
            if (key != null) caseKeys[key] = c.s("id")
            c
        }
        req.ok(obj("id" to case.s("id"), "source" to "mobile_support", "creator_id" to state.creator.id,
            "status" to case.s("status"), "created_at" to case.s("created_at")), 201)
    }

    r.get("$API/support/cases/{id}") { req ->
        req.member(state)
        req.ok(supportThread(state.supportCases.byKey("id", req.p("id")) ?: notFound()))
    }

    val supportReplyKeys = mutableSetOf<String>()
    r.post("$API/support/cases/{id}/replies") { req ->
        req.member(state)
        val c = state.supportCases.byKey("id", req.p("id")) ?: notFound()
        val key = req.header("Idempotency-Key")
        if (key != null && key in supportReplyKeys) return@post req.ok(supportThread(c))
        if (c.s("status") == "closed") conflict("This support case is closed.")
        val text = req.json().str("body")?.trim().orEmpty()
        if (text.isEmpty() || text.length > 4000) invalid("body", "Write a reply of 1 to 4000 characters.")
        val msg = obj("id" to "msg_${randomAlnum(12)}", "author" to "creator", "body" to text, "created_at" to ts(Clock.now()),
            "seen_at" to null, "attachments" to emptyList<Any>())
        val updated = state.supportCases.update({ it === c }) {
            it.with("messages" to it.objs("messages") + msg, "status" to if (it.s("status") == "resolved") "open" else it.s("status"))
        }!!
        if (key != null) supportReplyKeys += key
        req.ok(supportThread(updated), 201)
    }
}

val SUPPORT_CATEGORIES = listOf("release", "royalties", "account", "technical", "platform_rates", "other")
