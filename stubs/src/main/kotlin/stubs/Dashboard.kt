package stubs

import java.math.BigDecimal
import java.time.YearMonth
import kotlinx.serialization.json.JsonObject

/** Royalty ledger rows (data file "royalty_ledger"): the source of balances, trends and rankings. */
class LedgerRow(o: JsonObject) {
    val id = o.s("public_id")
    val period: YearMonth = YearMonth.parse(o.s("period"))
    val platformId = o.s("platform_id")
    val releaseId = o.s("release_public_id")
    val trackId = o.s("track_public_id")
    val currency = o.s("currency")
    val amount = BigDecimal(o.s("amount"))
    val amountMmk = o.long("amount_mmk") ?: 0L
    val rightsLayer = o.str("rights_layer") ?: "master"
    val units = o.int("units") ?: 0
    val territory = o.str("territory") ?: "MM"
}

fun money(currency: String, amount: BigDecimal) = obj("currency" to currency, "amount" to amount.setScale(2, java.math.RoundingMode.HALF_UP).toPlainString())

fun State.platformName(id: String): String = platforms().firstOrNull { it.str("id") == id }?.str("name") ?: id
fun State.platforms(): List<JsonObject> = root.objs("platforms")

/** The month the ledger data runs through: the latest ledger period (or last month). */
fun State.ledgerThrough(): YearMonth = ledger.maxOfOrNull { it.period } ?: YearMonth.from(Clock.today()).minusMonths(1)

fun registerDashboardRoutes(r: Router, state: State) {
    r.get("$API/dashboard") { req ->
        req.member(state)
        req.ok(dashboardDto(state, req))
    }

    r.get("$API/dashboard/rankings") { req ->
        req.member(state)
        val kind = req.q("kind")
        val period = req.q("period")
        if (kind !in setOf("tracks", "platforms")) invalid("kind", "must be tracks or platforms")
        if (period !in setOf("all_time", "this_month")) invalid("period", "must be all_time or this_month")
        val through = state.ledgerThrough()
        val rows = if (period == "this_month") state.ledger.filter { it.period == through } else state.ledger
        val currencies = rows.map { it.currency }.distinct().sorted()
        val requested = req.q("currency")
        if (requested != null && requested !in currencies && rows.isNotEmpty()) invalid("currency", "No revenue in this currency for the period.")
        val currency = requested ?: currencies.firstOrNull { it == state.primaryCurrency } ?: currencies.firstOrNull()
        val inCurrency = rows.filter { it.currency == currency }
        val items = rankings(state, req, inCurrency, kind!!, 10)
        val start = if (period == "this_month") through.atDay(1) else state.ledger.minOfOrNull { it.period }?.atDay(1)
        val end = through.atEndOfMonth()
        req.ok(obj(
            "items" to items,
            "kind" to kind,
            "period" to period,
            "currencies" to currencies,
            "currency" to currency,
            "data_through" to end.toString(),
            "period_start" to start?.toString(),
            "period_end" to end.toString(),
            "empty" to items.isEmpty(),
        ))
    }
}

/** Top [limit] tracks or platforms of [rows] (one currency), as RankingDto rows. */
fun rankings(state: State, req: Req, rows: List<LedgerRow>, kind: String, limit: Int): List<JsonObject> {
    val groups = if (kind == "tracks") rows.groupBy { it.trackId } else rows.groupBy { it.platformId }
    return groups.map { (id, list) -> id to list }
        .sortedWith(compareByDescending<Pair<String, List<LedgerRow>>> { p -> p.second.sumOf { it.amount } }.thenBy { it.first })
        .take(limit)
        .map { (id, list) ->
            val total = list.sumOf { it.amount }
            val currency = list.first().currency
            if (kind == "tracks") {
                val release = state.releases.firstOrNull { it.s("public_id") == list.first().releaseId }
                val track = release?.objs("tracks")?.firstOrNull { it.s("public_id") == id }
                obj(
                    "id" to id,
                    "name" to (track?.str("title") ?: id),
                    "meta" to release?.let { it.strs("artist_names").joinToString(", ").ifEmpty { null } ?: it.str("title") },
                    "revenue" to money(currency, total),
                    "release_public_id" to release?.str("public_id"),
                    "artwork" to release?.str("artwork")?.let { signedMedia(req, it, "release_artwork") },
                    "platform_id" to null,
                )
            } else {
                obj(
                    "id" to id,
                    "name" to state.platformName(id),
                    "meta" to "${list.sumOf { it.units }} streams",
                    "revenue" to money(currency, total),
                    "release_public_id" to null,
                    "artwork" to state.platforms().firstOrNull { it.str("id") == id }?.str("logo")?.let { signedMedia(req, it, "platform_artwork") },
                    "platform_id" to id,
                )
            }
        }
}

private fun dashboardDto(state: State, req: Req): JsonObject {
    val through = state.ledgerThrough()
    val drafts = state.drafts
    fun action(d: JsonObject): JsonObject {
        val status = d.s("status")
        val kind = when (status) { "changes_requested" -> "changes_requested"; "submitted" -> "awaiting_review"; else -> "draft" }
        val title = d.o("setup")?.str("title")?.ifBlank { null } ?: "Untitled release"
        return obj(
            "kind" to kind,
            "title" to title,
            "detail" to when (kind) {
                "changes_requested" -> d.str("review_note") ?: "The review team asked for changes."
                "awaiting_review" -> "Submitted for review."
                else -> "Draft saved ${d.str("updated_at")?.take(10) ?: ""}".trim()
            },
            "status" to status,
            "target" to if (kind == "awaiting_review") "distribution_submissions" else "distribution_release_draft",
            "resource_id" to if (kind == "awaiting_review") null else d.s("public_id"),
        )
    }
    val open = drafts.filter { it.s("status") in setOf("draft", "changes_requested", "submitted") }
        .sortedWith(compareBy<JsonObject> { when (it.s("status")) { "changes_requested" -> 0; "draft" -> 1; else -> 2 } }
            .thenByDescending { it.str("updated_at") })
    val priority = open.firstOrNull { it.s("status") != "submitted" }
    val nextWork = open.filter { it !== priority }.take(3).map(::action)
    val counts = listOf(
        Triple("changes_requested", "Changes requested", drafts.count { it.s("status") == "changes_requested" }),
        Triple("drafts", "Drafts", drafts.count { it.s("status") == "draft" }),
        Triple("awaiting_review", "Awaiting review", drafts.count { it.s("status") == "submitted" }),
    ).map { (k, l, c) -> obj("kind" to k, "label" to l, "count" to c) }

    val months = (5 downTo 0).map { through.minusMonths(it.toLong()) }
    val currencies = state.ledger.map { it.currency }.distinct().sorted()
    val trend = months.map { m ->
        val rows = state.ledger.filter { it.period == m }
        val recorded = rows.map { it.currency }.toSet()
        obj(
            "month" to m.atDay(1).toString(),
            "revenue" to currencies.map { c -> money(c, rows.filter { it.currency == c }.sumOf { it.amount }) },
            "reporting" to obj(
                "status" to if (recorded.isEmpty()) "unavailable" else "recorded",
                "coverage" to "published_ledger_records",
                "currencies" to currencies.associateWith { if (it in recorded) "recorded" else "unavailable" },
            ),
        )
    }
    val balances = state.balances()
    val primaryRows = state.ledger.filter { it.currency == state.primaryCurrency }
    return obj(
        "priority_action" to priority?.let(::action),
        "action_counts" to counts,
        "next_work" to nextWork,
        "available_balances" to listOf(money("MMK", BigDecimal(balances.available))),
        "payout_trend" to trend,
        "connected_platforms" to state.platforms().filter { it.bool("connected") == true }.map { it.only("id", "name") },
        "top_tracks" to rankings(state, req, primaryRows, "tracks", 5),
        "top_platforms" to rankings(state, req, primaryRows, "platforms", 5),
        "data_through" to through.atEndOfMonth().toString(),
        "finance_analytics" to true,
        "withdrawable_balances" to listOf(money("MMK", BigDecimal(balances.withdrawable))),
        "reserved_balances" to listOf(money("MMK", BigDecimal(balances.reserved))),
        "current_month_revenue" to currencies.map { c -> money(c, state.ledger.filter { it.period == through && it.currency == c }.sumOf { it.amount }) },
    )
}
