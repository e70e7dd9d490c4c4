/*
 * Serves finance endpoints from the shared in-memory State: balances are recomputed on each call
 * from ledger rows minus MMK settlements that are not rejected, counting their fees. Bank
 * accounts, add requests, withdrawals, settlements and grants are changed in place, so later
 * requests see earlier writes. A withdrawal is drafted, then confirmed within 900 seconds, which
 * adds an under_review settlement that lowers the available balance and blocks new drafts. Writes
 * wrapped in idempotent replay the first status and body for a repeated Idempotency-Key on the
 * same method and path. A download grant is consumed once within 300 seconds and yields a
 * 600-second download token.
 */
package stubs

import java.math.BigDecimal
import java.time.Instant
import java.time.YearMonth
import kotlinx.serialization.json.JsonObject

// Finance: earnings and balances from the royalty ledger, payouts (settlements), bank accounts and
// change requests, withdrawals (draft -> confirm), statements and reports with download grants.

const val MIN_WITHDRAWAL_MMK = 30_000L

class Balances(val lifetime: Long, val pending: Long, val available: Long, val reserved: Long, val withdrawable: Long)

fun State.primaryBank(): JsonObject? = banks.firstOrNull { it.bool("primary") == true && it.bool("archived") != true }

fun State.balances(): Balances {
    val through = ledgerThrough()
    val lifetime = ledger.sumOf { it.amountMmk }
    val pending = ledger.filter { it.period == through }.sumOf { it.amountMmk }
    val settled = settlements.filter { it.s("currency") == "MMK" && it.s("status") != "rejected" }
        .sumOf { BigDecimal(it.s("amount")).toLong() + (it.long("fee_mmk") ?: 0L) }
    val reserved = settlements.filter { it.s("currency") == "MMK" && it.s("status") == "under_review" }
        .sumOf { BigDecimal(it.s("amount")).toLong() }
    val available = (lifetime - pending - settled).coerceAtLeast(0)
    val bankOk = primaryBank()?.str("status") == "verified"
    return Balances(lifetime, pending, available, reserved, if (bankOk && available >= MIN_WITHDRAWAL_MMK) available else 0)
}

private fun masked(number: String) = "****" + number.takeLast(4)

fun bankDto(state: State, b: JsonObject): JsonObject {
    val archived = b.bool("archived") == true
    val primary = b.bool("primary") == true && !archived
    val verified = b.str("status") == "verified"
    val holdUntil = b.str("hold_until")?.takeIf { parseTs(it)?.isAfter(Clock.now()) == true }
    val pendingWithdrawal = state.withdrawals.any { it.str("bank_public_id") == b.s("public_id") && it.s("status") == "pending_review" }
    val primaryBlock = when {
        archived -> "archived"; primary -> "already_primary"; !verified -> "not_verified"; holdUntil != null -> "on_hold"; else -> null
    }
    val archiveBlock = when {
        archived -> "archived"; primary -> "primary_account"; pendingWithdrawal -> "pending_withdrawal"; else -> null
    }
    return obj(
        "public_id" to b.s("public_id"),
        "label" to "${b.s("bank_name")} • ${masked(b.s("account_number"))}",
        "status" to b.s("status"),
        "primary" to primary,
        "hold_until" to holdUntil,
        "created_at" to b.s("created_at"),
        "bank_name" to b.s("bank_name"),
        "display_name" to (b.str("display_name") ?: b.s("bank_name")),
        "holder_name" to b.s("holder_name"),
        "masked_account" to masked(b.s("account_number")),
        "branch" to b.str("branch"),
        "verified_at" to b.str("verified_at"),
        "archived" to archived,
        "can_set_primary" to (primaryBlock == null),
        "can_archive" to (archiveBlock == null),
        "primary_blocking_reason" to primaryBlock,
        "archive_blocking_reason" to archiveBlock,
    )
}

private fun requestDto(r: JsonObject) = obj(
    "public_id" to r.s("public_id"),
    "request_kind" to r.s("request_kind"),
    "status" to r.s("status"),
    "bank_name" to r.s("bank_name"),
    "masked_account" to masked(r.s("account_number")),
    "submitted_at" to r.s("submitted_at"),
    "holder_name" to r.s("holder_name"),
    "branch" to r.str("branch"),
    "reviewed_at" to r.str("reviewed_at"),
    "can_cancel" to (r.s("status") == "submitted"),
)

private fun settlementNumber(id: String): Long? =
    Regex("^(set_|pay_)([0-9]{1,19})$").matchEntire(id)?.groupValues?.get(2)?.toLongOrNull()

private fun bankMeta(state: State, bankId: String?): JsonObject? = state.banks.firstOrNull { it.str("public_id") == bankId }?.let { b ->
    obj("public_id" to b.s("public_id"), "name" to b.s("bank_name"), "holder_name" to b.s("holder_name"),
        "masked_account" to masked(b.s("account_number")), "archived" to (b.bool("archived") == true))
}

private fun financePayout(state: State, s: JsonObject) = obj(
    "public_id" to s.s("public_id"),
    "reference" to s.str("reference"),
    "status" to s.s("status"),
    "amount" to s.str("amount"),
    "amount_status" to if (s.str("amount") == null) "unavailable" else "recorded",
    "currency" to s.s("currency"),
    "recorded_at" to s.s("created_at"),
    "paid_at" to s.str("paid_at"),
    "date_basis" to "record_created_at",
    "method" to s.str("method"),
    "bank" to bankMeta(state, s.str("bank_public_id")),
    "bank_metadata_basis" to if (s.str("bank_public_id") != null) "payout_destination" else null,
    "payee" to obj("name" to state.creator.profile.str("legal_name"), "status" to "verified", "basis" to "payout_snapshot"),
    "current_payee" to null,
    "breakdown" to obj("status" to "unavailable", "reason" to "not_itemised", "total" to s.str("amount"), "reconciled" to null),
)

private fun Req.financeMeta(page: Int, size: Int, pg: Page<*>, sort: String, extra: Map<String, Any?> = emptyMap()): Map<String, Any?> =
    linkedMapOf<String, Any?>("current_page" to page, "page_size" to size, "has_next_page" to pg.hasNext,
        "total_pages" to pg.totalPages, "sort" to sort, "total_count" to pg.total) + extra

/** Idempotent writes: the same key replays the first answer (same status and body). */
private class Replay(val status: Int, val body: JsonObject)

fun registerFinanceRoutes(r: Router, state: State) {
    val replays = mutableMapOf<String, Replay>()
    fun idempotent(req: Req, status: Int = 200, block: () -> JsonObject): Resp {
        val key = req.header("Idempotency-Key")?.let { "${req.method} ${req.path} $it" }
        key?.let { replays[it] }?.let { return req.ok(it.body, it.status) }
        val data = block()
        if (key != null) replays[key] = Replay(status, data)
        return req.ok(data, status)
    }

    r.get("$API/finance/earnings") { req ->
        req.member(state)
        val b = state.balances()
        val through = state.ledgerThrough()
        val currencies = state.ledger.map { it.currency }.distinct().sorted()
        fun sums(rows: List<LedgerRow>) = currencies.associateWith { c -> money(c, rows.filter { it.currency == c }.sumOf { it.amount }).s("amount") }
        fun reporting(m: YearMonth): JsonObject {
            val recorded = state.ledger.filter { it.period == m }.map { it.currency }.toSet()
            return obj("status" to if (recorded.isEmpty()) "unavailable" else "recorded", "coverage" to "published_ledger_records",
                "currencies" to currencies.associateWith { if (it in recorded) "recorded" else "unavailable" })
        }
        val months = (5 downTo 0).map { through.minusMonths(it.toLong()) }
        val bank = state.primaryBank()
        val blocking = when {
            bank == null -> "no_primary_bank"
            bank.str("status") != "verified" -> "bank_not_verified"
            state.settlements.any { it.s("status") == "under_review" } -> "withdrawal_pending"
            b.available < MIN_WITHDRAWAL_MMK -> "below_minimum"
            else -> null
        }
        val paid = state.settlements.filter { it.s("status") == "paid" }
        val from = through.minusMonths(5).atDay(1)
        val inWindow = paid.filter { (parseTs(it.s("created_at"))?.toString()?.take(10) ?: "") >= from.toString() }
        req.ok(obj(
            "available_balance_mmk" to b.available,
            "pending_balance_mmk" to b.pending,
            "trend" to months.map { m -> obj("month" to m.toString(), "amount_mmk" to state.ledger.filter { it.period == m }.sumOf { it.amountMmk }) },
            "updated_at" to ts(Clock.now()),
            "minimum_withdrawal_mmk" to MIN_WITHDRAWAL_MMK,
            "can_withdraw" to (blocking == null),
            "withdrawal_blocking_reason" to blocking,
            "eligible_bank_id" to bank?.takeIf { it.str("status") == "verified" }?.s("public_id"),
            "missing_to_minimum_mmk" to (MIN_WITHDRAWAL_MMK - b.available).coerceAtLeast(0),
            "available_balance_mmk_decimal" to "${b.available}.00",
            "current_month_royalties" to sums(state.ledger.filter { it.period == through }),
            "lifetime_royalties" to sums(state.ledger),
            "current_month" to through.toString(),
            "current_month_reporting" to reporting(through),
            "six_month_royalties" to months.map { m -> obj("month" to m.toString(), "amounts" to sums(state.ledger.filter { it.period == m }), "reporting" to reporting(m)) },
            "has_reported_royalties" to state.ledger.isNotEmpty(),
            "payout_summary" to obj(
                "period_from" to from.toString(), "period_to" to through.atEndOfMonth().toString(), "date_basis" to "record_created_at",
                "totals_by_currency" to inWindow.groupBy { it.s("currency") }.mapValues { (_, l) -> l.sumOf { BigDecimal(it.s("amount")) }.setScale(2).toPlainString() },
                "payout_count" to inWindow.size, "unavailable_amount_count" to 0,
            ),
        ))
    }

    r.get("$API/finance/payouts") { req ->
        req.member(state)
        val page = req.int("page", 1); val size = req.int("page_size", 25, 1, 100)
        val window = req.q("window")
        if (window != null && window !in setOf("six_months", "paid")) invalid("window", "is not supported")
        val today = Clock.today()
        val from = today.minusMonths(6)
        val all = state.settlements.filter { s ->
            when (window) {
                null -> true
                "paid" -> s.s("status") == "paid"
                else -> s.s("status") == "paid" && s.s("created_at").take(10) >= from.toString()
            }
        }.sortedByDescending { it.s("created_at") }
        val pg = Page(all, page, size)
        val extra = linkedMapOf<String, Any?>("payout_window" to (window ?: "all_history"), "date_basis" to "record_created_at",
            "pending_count" to state.settlements.count { it.s("status") == "under_review" })
        if (window == "six_months") { extra["period_from"] = from.toString(); extra["period_to"] = today.toString() }
        req.okMeta(obj("items" to pg.items.map { financePayout(state, it) }), req.financeMeta(page, size, pg, "recorded_at_desc", extra))
    }

    r.get("$API/finance/payouts/{id}") { req ->
        req.member(state)
        val n = settlementNumber(req.p("id")) ?: notFound()
        val s = state.settlements.firstOrNull { settlementNumber(it.s("public_id")) == n } ?: notFound()
        req.ok(financePayout(state, s))
    }

    r.get("$API/finance/payout-destination-history") { req ->
        req.member(state)
        val page = req.int("page", 1); val size = req.int("page_size", 25, 1, 100)
        val all = state.bankChanges.sortedByDescending { it.s("changed_at") }
        val pg = Page(all, page, size)
        req.okMeta(obj(
            "items" to pg.items.map { c -> obj("public_id" to c.s("public_id"), "changed_at" to c.s("changed_at"), "status" to c.s("status"), "bank" to bankMeta(state, c.s("bank_public_id"))) },
            "coverage" to "recorded_transitions", "unavailable_transition_count" to 0,
        ), req.financeMeta(page, size, pg, "changed_at_desc"))
    }

    r.get("$API/finance/muziclinks") { req ->
        req.member(state)
        val owned = state.promotions.filter { (it.str("role") ?: "owner") == "owner" }
        val clicks = owned.associateWith { p -> p.objs("daily").sumOf { it.int("clicks") ?: 0 } }
        val ranked = owned.filter { (clicks[it] ?: 0) >= 10 }.sortedByDescending { clicks[it] }
        val total = clicks.values.sum().toLong()
        req.ok(obj(
            "items" to ranked.mapIndexed { i, p ->
                obj("public_id" to p.s("id"), "title" to p.s("title"), "rank" to i + 1,
                    "all_time_clicks" to obj("count" to clicks[p], "status" to "available", "coverage" to "recorded_events", "suppressed_below" to 10),
                    "public_url" to p.s("share_url"))
            },
            "total_clicks" to if (total >= 10) total else null,
            "total_status" to if (total >= 10) "available" else if (total > 0) "suppressed" else "unavailable",
            "coverage" to "recorded_events",
            "owned_link_count" to owned.size,
            "live_link_count" to owned.count { it.str("status") == "active" },
            "unranked_count" to owned.size - ranked.size,
        ))
    }

    r.get("$API/finance/royalty-ledger") { req ->
        req.member(state)
        val page = req.int("page", 1); val size = req.int("page_size", 25, 1, 100)
        val platform = req.q("platform")?.takeIf { it.isNotBlank() }
        val currency = req.q("currency")?.takeIf { it.isNotBlank() }
        val from = req.q("from")?.let { parseDate(it) ?: invalid("from", "must be a date") }
        val to = req.q("to")?.let { parseDate(it) ?: invalid("to", "must be a date") }
        if (from != null && to != null && from > to) invalid("from", "must not be after to")
        val all = state.ledger.filter { row ->
            (platform == null || row.platformId == platform || state.platformName(row.platformId).equals(platform, true)) &&
                (currency == null || row.currency == currency) &&
                (from == null || row.period.atEndOfMonth() >= from) && (to == null || row.period.atDay(1) <= to)
        }.sortedWith(compareByDescending<LedgerRow> { it.period }.thenBy { it.id })
        val pg = Page(all, page, size)
        val filters = buildMap {
            platform?.let { put("platform", it) }; currency?.let { put("currency", it) }
            from?.let { put("from", it.toString()) }; to?.let { put("to", it.toString()) }
        }
        req.okMeta(obj("items" to pg.items.map { row ->
            obj("public_id" to row.id, "release_public_id" to row.releaseId, "track_public_id" to row.trackId,
                "platform" to state.platformName(row.platformId), "currency" to row.currency, "period" to row.period.toString(),
                "rights_layer" to row.rightsLayer, "amount_mmk" to row.amountMmk)
        }), req.financeMeta(page, size, pg, "period_desc", mapOf("active_filters" to filters)))
    }

    r.get("$API/finance/statements") { req ->
        req.member(state)
        val page = req.int("page", 1); val size = req.int("page_size", 25, 1, 100)
        val pg = Page(state.statements.sortedByDescending { it.s("period") }, page, size)
        req.okMeta(obj("items" to pg.items.map { st ->
            obj("public_id" to st.s("public_id"), "period" to st.s("period"), "published_at" to st.s("published_at"),
                "amount_mmk" to statementAmount(state, st), "download_grant_available" to true)
        }), req.financeMeta(page, size, pg, "period_desc"))
    }

    // ---- banks ----

    r.get("$API/bank-accounts") { req ->
        req.member(state)
        val active = state.banks.filter { it.bool("archived") != true }
        val pending = state.bankRequests.filter { it.s("status") == "submitted" }
        val capacity = (3 - active.size - pending.size).coerceAtLeast(0)
        req.ok(obj(
            "items" to active.sortedByDescending { it.bool("primary") == true }.map { bankDto(state, it) },
            "pending_add_count" to pending.size,
            "capacity_remaining" to capacity,
            "pending_request" to pending.firstOrNull()?.let(::requestDto),
            "archived_items" to state.banks.filter { it.bool("archived") == true }.map { bankDto(state, it) },
            "request_history" to state.bankRequests.filter { it.s("status") != "submitted" }.sortedByDescending { it.s("submitted_at") }.map(::requestDto),
            "can_add" to (pending.isEmpty() && capacity > 0),
        ))
    }

    r.get("$API/bank-account-options") { req ->
        req.member(state)
        req.ok(obj("providers" to state.root.objs("bank_providers").map { p ->
            obj("name" to p.s("name"), "display_name" to (p.str("display_name") ?: p.s("name")),
                "requires_nric" to (p.bool("requires_nric") ?: true), "available" to (p.bool("available") ?: true),
                "branches_configured" to p.objs("branches").isNotEmpty(), "branches" to p.objs("branches").map { it.only("id", "name") })
        }))
    }

    fun bank(id: String) = state.banks.byKey("public_id", id) ?: notFound()

    r.get("$API/bank-accounts/{id}") { req -> req.member(state); req.ok(bankDto(state, bank(req.p("id")))) }

    r.get("$API/bank-change-requests/{id}") { req ->
        req.member(state)
        req.ok(requestDto(state.bankRequests.byKey("public_id", req.p("id")) ?: notFound()))
    }

    r.post("$API/bank-accounts/{id}/reveal") { req ->
        req.member(state)
        val b = bank(req.p("id"))
        if (b.bool("archived") == true) forbidden("Archived accounts can't be revealed.")
        req.ok(obj("account_number" to b.s("account_number")))
    }

    r.put("$API/bank-accounts/{id}/primary") { req ->
        req.member(state)
        idempotent(req) {
            val b = bank(req.p("id"))
            val dto = bankDto(state, b)
            dto.str("primary_blocking_reason")?.let { reason ->
                if (reason != "already_primary") conflict("This account can't be made primary ($reason).")
            }
            for (i in state.banks.indices) state.banks[i] = state.banks[i].with("primary" to (state.banks[i].s("public_id") == b.s("public_id")))
            state.bankChanges += obj("public_id" to "bpc_${state.nextNumber()}", "changed_at" to ts(Clock.now()), "status" to "previous",
                "bank_public_id" to b.s("public_id"))
            bankDto(state, bank(b.s("public_id")))
        }
    }

    r.delete("$API/bank-accounts/{id}") { req ->
        req.member(state)
        idempotent(req) {
            val b = bank(req.p("id"))
            bankDto(state, b).str("archive_blocking_reason")?.let { conflict("This account can't be archived ($it).") }
            state.banks.update({ it === b }) { it.with("archived" to true, "primary" to false) }
            state.bankChanges += obj("public_id" to "bpc_${state.nextNumber()}", "changed_at" to ts(Clock.now()), "status" to "archived",
                "bank_public_id" to b.s("public_id"))
            bankDto(state, bank(b.s("public_id")))
        }
    }

    r.post("$API/bank-change-requests") { req ->
        req.member(state)
        idempotent(req, 201) {
            val body = req.json()
            val providers = state.root.objs("bank_providers")
            val bankName = body.str("bank_name")?.trim().orEmpty()
            val provider = providers.firstOrNull { it.str("name") == bankName }
            val holder = body.str("account_holder_name")?.trim().orEmpty()
            val number = body.str("account_number")?.replace(" ", "")?.replace("-", "").orEmpty()
            val nric = body.str("account_nric")?.trim().orEmpty()
            val fields = linkedMapOf<String, List<String>>()
            if (provider == null || provider.bool("available") == false) fields["bank_name"] = listOf("Choose an available bank.")
            if (holder.length !in 2..100) fields["account_holder_name"] = listOf("Enter the account holder's name.")
            val wallet = bankName == "KBZ Pay"
            if (!number.matches(Regex(if (wallet) "^09[0-9]{7,9}$" else "^[0-9]{8,20}$"))) fields["account_number"] = listOf("Enter a valid account number.")
            if (provider?.bool("requires_nric") != false && !wallet && nric.isBlank()) fields["account_nric"] = listOf("Enter the NRC number.")
            val branchId = body.str("branch_id")
            val branch = provider?.objs("branches")?.firstOrNull { it.str("id") == branchId }
            if (branchId != null && branch == null) fields["branch_id"] = listOf("Choose a branch from the list.")
            if (state.banks.any { it.bool("archived") != true && it.s("account_number") == number }) fields["account_number"] = listOf("This account is already added.")
            if (fields.isNotEmpty()) invalid(fields)
            if (state.bankRequests.any { it.s("status") == "submitted" }) conflict("A bank request is already waiting for review.")
            if (state.banks.count { it.bool("archived") != true } >= 3) conflict("You can keep at most 3 bank accounts.")
            val request = obj("public_id" to "bcr_${state.nextNumber()}", "request_kind" to "add", "status" to "submitted",
                "bank_name" to bankName, "account_number" to number, "submitted_at" to ts(Clock.now()), "holder_name" to holder,
                "branch" to (branch?.str("name") ?: body.str("proposed_branch")), "reviewed_at" to null, "note" to body.str("note"))
            state.bankRequests += request
            requestDto(request)
        }
    }

    r.delete("$API/bank-change-requests/{id}") { req ->
        req.member(state)
        idempotent(req) {
            val request = state.bankRequests.byKey("public_id", req.p("id")) ?: notFound()
            if (request.s("status") != "submitted") conflict("This request can no longer be cancelled.")
            requestDto(state.bankRequests.update({ it === request }) { it.with("status" to "cancelled", "reviewed_at" to ts(Clock.now())) }!!)
        }
    }

    // ---- withdrawals ----

    r.get("$API/withdrawals") { req ->
        req.member(state)
        val page = req.int("page", 1); val size = req.int("page_size", 25, 1, 100)
        val pg = Page(state.withdrawals.filter { it.s("status") != "draft" }.sortedByDescending { it.s("created_at") }, page, size)
        req.okMeta(obj("items" to pg.items.map { w ->
            val b = state.banks.byKey("public_id", w.s("bank_public_id"))
            obj("public_id" to w.s("public_id"), "amount_mmk" to w.long("amount_mmk"), "fee_mmk" to w.long("fee_mmk"), "status" to w.s("status"),
                "created_at" to w.s("created_at"), "confirmed_at" to w.str("confirmed_at"),
                "payout_bank" to obj("public_id" to w.s("bank_public_id"), "label" to (b?.let { "${it.s("bank_name")} • ${masked(it.s("account_number"))}" } ?: "Bank account")))
        }), req.financeMeta(page, size, pg, "created_at_desc"))
    }

    r.get("$API/payouts") { req ->
        req.member(state)
        val page = req.int("page", 1); val size = req.int("page_size", 25, 1, 100)
        val pg = Page(state.settlements.sortedByDescending { it.s("created_at") }, page, size)
        req.okMeta(obj("items" to pg.items.map { s ->
            obj("public_id" to s.s("public_id"), "reference" to s.str("reference"), "description" to s.str("description"),
                "amount" to s.s("amount"), "currency" to s.s("currency"),
                "status" to if (s.s("status") == "paid") "paid" else "pending_review",
                "paid_at" to s.str("paid_at"), "created_at" to s.s("created_at"), "method" to s.str("method"))
        }), req.financeMeta(page, size, pg, "created_at_desc"))
    }

    r.post("$API/withdrawals/draft") { req ->
        req.member(state)
        idempotent(req, 201) {
            val body = req.json()
            val amount = body.long("amount_mmk") ?: invalid("amount_mmk", "Enter a whole amount in MMK.")
            val note = body.str("note")?.trim().orEmpty()
            val b = state.balances()
            val bank = state.primaryBank()
            if (bank == null || bank.str("status") != "verified") conflict("Add a verified primary bank account first.")
            if (state.settlements.any { it.s("status") == "under_review" }) conflict("A withdrawal is already being reviewed.")
            if (note.length > 200) invalid("note", "Use at most 200 characters.")
            if (amount < MIN_WITHDRAWAL_MMK) invalid("amount_mmk", "The minimum withdrawal is $MIN_WITHDRAWAL_MMK MMK.")
            if (amount > b.available) invalid("amount_mmk", "The amount is more than your available balance.")
            val fee = maxOf(500L, amount / 100)
            val draft = obj("public_id" to "wdr_${randomAlnum(12)}", "amount_mmk" to amount, "fee_mmk" to fee, "status" to "draft",
                "created_at" to ts(Clock.now()), "expires_at" to ts(Clock.now().plusSeconds(900)), "confirmed_at" to null,
                "bank_public_id" to bank.s("public_id"), "note" to note)
            state.withdrawals += draft
            obj("public_id" to draft.s("public_id"), "amount_mmk" to amount, "fee_mmk" to fee, "selected_bank" to bankDto(state, bank),
                "estimate" to "1–3 business days after review", "expires_at" to draft.s("expires_at"), "note" to note)
        }
    }

    r.post("$API/withdrawals/{id}/confirm") { req ->
        req.member(state)
        idempotent(req) {
            val w = state.withdrawals.byKey("public_id", req.p("id")) ?: notFound()
            if (w.s("status") != "draft") conflict("This withdrawal was already confirmed.")
            if (!Clock.now().isBefore(parseTs(w.s("expires_at")))) conflict("This withdrawal draft expired. Start again.")
            val amount = w.long("amount_mmk")!!
            if (amount > state.balances().available) conflict("Your available balance changed. Start again.")
            val number = state.nextNumber() + 5000
            val now = ts(Clock.now())
            state.settlements += obj("public_id" to "set_$number", "reference" to "WD-$number", "description" to "Withdrawal to bank",
                "amount" to "$amount.00", "fee_mmk" to w.long("fee_mmk"), "currency" to "MMK", "status" to "under_review",
                "created_at" to now, "paid_at" to null, "method" to "bank_transfer", "bank_public_id" to w.s("bank_public_id"))
            state.withdrawals.update({ it === w }) { it.with("status" to "pending_review", "confirmed_at" to now, "settlement_public_id" to "set_$number") }
            state.notify("payment", "system", "Withdrawal submitted", "Your withdrawal of $amount MMK is being reviewed.", "garrimex://finance/payouts/pay_${number.toString().padStart(8, '0')}", "payment_waiting")
            obj("public_id" to w.s("public_id"), "settlement_public_id" to "set_$number", "status" to "pending_review",
                "amount_mmk" to amount, "fee_mmk" to w.long("fee_mmk"), "note" to w.str("note").orEmpty())
        }
    }

    // ---- statements and reports ----

    class Grant(val id: String, val kind: String, val subject: String, val expires: Instant, var consumedAt: Instant? = null)
    val grants = mutableMapOf<String, Grant>()

    r.post("$API/finance/statements/{id}/download-grants") { req ->
        req.member(state)
        idempotent(req, 201) {
            val st = state.statements.byKey("public_id", req.p("id")) ?: notFound()
            val g = Grant("sgr_${randomAlnum(16)}", "statement", st.s("public_id"), Clock.now().plusSeconds(300))
            grants[g.id] = g
            obj("public_id" to g.id, "statement_public_id" to st.s("public_id"), "purpose" to "statement_download",
                "expires_at" to ts(g.expires), "consumed_at" to null)
        }
    }

    fun consume(req: Req, kind: String): Grant {
        val g = grants[req.p("g")]?.takeIf { it.kind == kind } ?: notFound()
        if (g.consumedAt != null) conflict("This download link was already used.")
        if (!Clock.now().isBefore(g.expires)) conflict("This download link expired. Try again.")
        g.consumedAt = Clock.now()
        return g
    }

    fun capabilityUrl(req: Req, kind: String, g: Grant, file: StoredFile): String {
        val token = randomToken(18)
        state.downloads[token] = file to Clock.now().plusSeconds(600)
        return "${req.origin}/downloads/${kind}s/${g.id}/$token"
    }

    r.post("$API/finance/statement-grants/{g}/consume") { req ->
        req.member(state)
        idempotent(req) {
            val g = consume(req, "statement")
            val st = state.statements.byKey("public_id", g.subject) ?: notFound()
            // The app accepts a statement only as a plain CSV file: the month's ledger rows and their total.
            val name = "statement-${st.s("period")}.csv"
            val csv = ledgerCsv(state, state.ledger.filter { it.period.toString() == st.s("period") })
            csv.append("total,${st.s("period")},,,,,MMK,,${statementAmount(state, st)}\n")
            val file = StoredFile(csv.toString().toByteArray(), "text/csv", name, Clock.now())
            obj("public_id" to g.id, "statement_public_id" to st.s("public_id"), "consumed_at" to ts(g.consumedAt!!),
                "download_url" to capabilityUrl(req, "statement", g, file), "download_name" to name)
        }
    }

    r.post("$API/finance/report-download-grants") { req ->
        req.member(state)
        idempotent(req, 201) {
            val type = req.json().str("report_type")
            if (type !in setOf("usage", "royalty_ledger")) invalid("report_type", "must be usage or royalty_ledger")
            val g = Grant("rgr_${randomAlnum(16)}", "report", type!!, Clock.now().plusSeconds(300))
            grants[g.id] = g
            obj("public_id" to g.id, "report_type" to type, "purpose" to "report_download", "expires_at" to ts(g.expires), "consumed_at" to null)
        }
    }

    r.post("$API/finance/report-grants/{g}/consume") { req ->
        req.member(state)
        idempotent(req) {
            val g = consume(req, "report")
            val csv = StringBuilder()
            if (g.subject == "usage") {
                csv.append("period,platform,release_public_id,track_public_id,territory,units\n")
                state.ledger.forEach { csv.append("${it.period},${state.platformName(it.platformId)},${it.releaseId},${it.trackId},${it.territory},${it.units}\n") }
            } else {
                csv.append(ledgerCsv(state, state.ledger))
            }
            val name = "${if (g.subject == "usage") "usage" else "royalty-ledger"}-${Clock.today()}.csv"
            val file = StoredFile(csv.toString().toByteArray(), "text/csv", name, Clock.now())
            obj("public_id" to g.id, "report_type" to g.subject, "consumed_at" to ts(g.consumedAt!!),
                "download_url" to capabilityUrl(req, "report", g, file), "download_name" to name)
        }
    }

    fun reportId(m: YearMonth) = "monthly-$m"

    r.get("$API/finance/reports") { req ->
        req.member(state)
        val page = req.int("page", 1); val size = req.int("page_size", 12, 1, 100)
        val months = state.ledger.map { it.period }.distinct().sortedDescending()
        val pg = Page(months, page, size)
        val through = state.ledgerThrough()
        val links = state.promotions.map { p -> p to p.objs("daily").filter { YearMonth.from(java.time.LocalDate.parse(it.s("date"))) == YearMonth.from(Clock.today()) }.sumOf { it.int("views") ?: 0 } }
            .filter { it.second >= 10 }.sortedByDescending { it.second }.take(5)
        val totalVisits = links.sumOf { it.second }.coerceAtLeast(1)
        val monthNow = YearMonth.from(Clock.today())
        req.okMeta(obj(
            "items" to pg.items.map { m ->
                val rows = state.ledger.filter { it.period == m }
                obj("public_id" to reportId(m), "period" to m.toString(), "status" to if (m == through) "preliminary" else "published",
                    "revenue_by_currency" to rows.groupBy { it.currency }.mapValues { (c, l) -> money(c, l.sumOf { it.amount }).s("amount") },
                    "top_platforms_by_currency" to rows.groupBy { it.currency }.mapValues { (_, l) ->
                        val top = l.groupBy { it.platformId }.maxBy { (_, x) -> x.sumOf { it.amount } }.key
                        obj("public_id" to top, "name" to state.platformName(top))
                    })
            },
            "top_muziclinks" to links.mapIndexed { i, (p, visits) ->
                obj("public_id" to p.s("id"), "title" to p.s("title"), "artist" to p.s("artist"), "visit_count" to visits,
                    "percentage" to visits * 100 / totalVisits, "rank" to i + 1, "period_from" to monthNow.atDay(1).toString(), "period_to" to Clock.today().toString())
            },
        ), req.financeMeta(page, size, pg, "period_desc"))
    }

    r.get("$API/finance/reports/{id}") { req ->
        req.member(state)
        val m = state.ledger.map { it.period }.distinct().firstOrNull { reportId(it) == req.p("id") } ?: notFound()
        val rows = state.ledger.filter { it.period == m }
        val currency = rows.map { it.currency }.firstOrNull { it == state.primaryCurrency } ?: rows.first().currency
        val units = rows.sumOf { it.units }.coerceAtLeast(1)
        fun ranking(groups: Map<String, List<LedgerRow>>, name: (String) -> String, meta: (String) -> String) =
            groups.entries.sortedByDescending { e -> e.value.sumOf { it.units } }.mapIndexed { i, (id, l) ->
                obj("rank" to i + 1, "public_id" to id, "name" to name(id), "meta" to meta(id), "usage_count" to l.sumOf { it.units },
                    "currency" to currency, "percentage" to l.sumOf { it.units } * 100 / units)
            }
        fun trackTitle(id: String) = state.releases.flatMap { it.objs("tracks") }.firstOrNull { it.str("public_id") == id }?.str("title") ?: id
        fun trackRelease(id: String) = state.releases.firstOrNull { r -> r.objs("tracks").any { it.str("public_id") == id } }?.str("title") ?: ""
        req.ok(obj(
            "public_id" to reportId(m), "period" to m.toString(), "status" to if (m == state.ledgerThrough()) "preliminary" else "published",
            "revenue_by_currency" to rows.groupBy { it.currency }.mapValues { (c, l) -> money(c, l.sumOf { it.amount }).s("amount") },
            "songs" to ranking(rows.groupBy { it.trackId }, ::trackTitle, ::trackRelease),
            "platforms" to ranking(rows.groupBy { it.platformId }, { state.platformName(it) }, { "${rows.filter { r -> r.platformId == it }.map { r -> r.territory }.distinct().size} territories" }),
        ))
    }
}

private fun ledgerCsv(state: State, rows: List<LedgerRow>) =
    StringBuilder("public_id,period,platform,release_public_id,track_public_id,rights_layer,currency,amount,amount_mmk\n").apply {
        rows.forEach { append("${it.id},${it.period},${state.platformName(it.platformId)},${it.releaseId},${it.trackId},${it.rightsLayer},${it.currency},${it.amount},${it.amountMmk}\n") }
    }

private fun statementAmount(state: State, st: JsonObject): Long =
    state.ledger.filter { it.period.toString() == st.s("period") }.sumOf { it.amountMmk }
