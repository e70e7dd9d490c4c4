package stubs

import java.math.BigDecimal
import kotlinx.serialization.json.JsonObject

// Release intake: options, artist search, submission of the frozen payload (idempotent), receipts
// and the list of submitted intakes.

private val UUID_RE = Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

private fun shareUnits(v: String?): Long? {
    if (v == null || !v.matches(Regex("(0|[1-9][0-9]{0,3})(\\.[0-9]{1,4})?"))) return null
    return BigDecimal(v).movePointRight(4).toLong().takeIf { it <= 1_000_000 }
}

private fun validateSplit(split: JsonObject?, prefix: String, fields: MutableMap<String, List<String>>) {
    if (split == null) { fields[prefix] = listOf("Set the revenue split."); return }
    val recipients = split.objs("recipients")
    val mode = split.str("mode") ?: "single"
    val expected = when (mode) { "single" -> 1; "default_five" -> 5; "custom" -> recipients.size; else -> -1 }
    if (expected < 0 || recipients.size != expected || mode == "custom" && recipients.size !in 2..50) fields["$prefix.recipients"] = listOf("Check the number of recipients")
    recipients.forEachIndexed { i, r ->
        if (!UUID_RE.matches(r.str("client_id").orEmpty())) fields["$prefix.recipients[$i].client_id"] = listOf("Invalid recipient ID")
        if (r.str("name").isNullOrBlank()) fields["$prefix.recipients[$i].name"] = listOf("Enter a name")
        if (r.str("role").isNullOrBlank()) fields["$prefix.recipients[$i].role"] = listOf("Enter a role")
    }
    val units = recipients.map { shareUnits(it.str("share")) }
    if (units.any { it == null || it <= 0 } || units.filterNotNull().sum() != 1_000_000L) fields["$prefix.total"] = listOf("Shares must total exactly 100%")
    val fixed = when (mode) { "single" -> listOf(1_000_000L); "default_five" -> listOf(250_000L, 250_000L, 250_000L, 150_000L, 100_000L); else -> null }
    if (fixed != null && units != fixed) fields["$prefix.recipients"] = listOf("Use the required fixed shares")
}

fun registerIntakeRoutes(r: Router, state: State) {
    val intake = state.section("intake")
    val artists = intake.objs("artists")
    /** Submissions by Idempotency-Key: the payload they were made with and the intake id. */
    val keys = mutableMapOf<String, Pair<String, String>>()

    fun receipt(i: JsonObject) = obj(
        "public_id" to i.s("public_id"), "reference_code" to i.s("reference_code"), "status" to i.s("status"),
        "submitted_at" to i.s("submitted_at"), "review_note" to i.str("review_note"), "reviewed_at" to i.str("reviewed_at"),
        "payment" to i.o("payment"),
    )

    r.get("$API/distribution/intake-options") { req ->
        req.member(state)
        val c = state.creator
        val owned = state.releasesFor(c.id)
        val latest = owned.filter { it.str("artwork") != null }.maxByOrNull { it.str("release_date") ?: "" }
        val bank = state.primaryBank()?.takeIf { it.str("status") == "verified" }
        req.ok(obj(
            "schema_version" to 1,
            "supplier" to obj("name" to (c.profile.str("legal_name") ?: c.displayName)),
            // The profile is the owner's artist in the artist list, which the app prefills as an existing artist.
            "profile" to obj("public_id" to (artists.firstOrNull { it.bool("is_owner") == true }?.str("public_id") ?: c.id), "name_en" to c.displayName, "name_mm" to (c.profile.str("name_mm") ?: "")),
            "genres" to intake.objs("genres"),
            "platforms" to state.platforms().map { p ->
                obj("public_id" to p.s("id"), "name" to p.s("name"), "logo" to p.str("logo")?.let { signedMedia(req, it, "platform_artwork") })
            },
            "hero" to obj(
                "release_count" to owned.size,
                "latest_cover_url" to latest?.let { "${req.origin}/media/${it.s("artwork")}.png" },
                "live_platform_count" to owned.flatMap { it.objs("platforms") }.filter { it.str("status") == "live" }.map { it.s("platform_id") }.distinct().size,
                "stream_count" to state.ledger.sumOf { it.units.toLong() },
            ),
            "providers" to state.root.objs("bank_providers").filter { it.bool("available") != false }
                .map { obj("name" to it.s("name"), "requires_nric" to (it.bool("requires_nric") ?: true)) },
            "default_bank" to bank?.let { obj("public_id" to it.s("public_id"), "bank_name" to it.s("bank_name"), "masked_account" to "****" + it.s("account_number").takeLast(4)) },
            "terms" to intake.o("terms"),
        ))
    }

    r.get("$API/distribution/intake-artists") { req ->
        req.member(state)
        val q = req.q("q").orEmpty().trim()
        val page = req.int("page", 1, 1, 10_000)
        val matches = artists.filter { q.isEmpty() || it.s("name_en").contains(q, true) || it.s("name_mm").contains(q) }
        val pg = Page(matches, page, 20)
        req.raw(obj(
            "data" to obj("items" to pg.items.map { a ->
                obj("public_id" to a.s("public_id"), "name_en" to a.s("name_en"), "name_mm" to a.s("name_mm"),
                    "is_owner" to (a.bool("is_owner") ?: false),
                    "release_count" to state.releases.count { rel -> rel.strs("artist_names").any { it.equals(a.s("name_en"), true) } })
            }),
            "meta" to obj("request_id" to req.requestId, "current_page" to page, "has_next_page" to pg.hasNext),
        ))
    }

    r.post("$API/distribution/intakes") { req ->
        req.member(state)
        val key = req.header("Idempotency-Key")?.takeIf { it.isNotBlank() } ?: invalid("idempotency_key", "is required")
        val text = req.text()
        if (req.body.size > 262_144) invalid("payload", "The submission is larger than 256 KiB.")
        keys[key]?.let { (payload, id) ->
            if (payload != text) throw ApiException(409, "idempotency_conflict", "This submission key was already used with different details.")
            return@post req.ok(receipt(state.intakes.first { it.s("public_id") == id }))
        }
        val body = req.json()
        val fields = linkedMapOf<String, List<String>>()
        if (body.int("schema_version") != 1) fields["schema_version"] = listOf("Unsupported schema version")
        val clientId = body.str("client_submission_id").orEmpty()
        if (!UUID_RE.matches(clientId)) fields["client_submission_id"] = listOf("Invalid submission ID")
        state.intakes.firstOrNull { it.str("client_submission_id") == clientId }?.let { existing ->
            if (existing.str("payload") != text) throw ApiException(409, "idempotency_conflict", "This submission was already sent with different details.")
            keys[key] = text to existing.s("public_id")
            return@post req.ok(receipt(existing))
        }
        if (body.o("supplier")?.str("name").isNullOrBlank()) fields["supplier.name"] = listOf("Enter the supplier's name")
        val release = body.o("release") ?: obj()
        if (release.str("title").isNullOrBlank()) fields["release.title"] = listOf("Enter the release title")
        val type = release.str("type")
        val range = when (type) { "Single" -> 1..1; "EP" -> 2..6; "Album" -> 7..50; else -> null }
        if (range == null) fields["release.type"] = listOf("Choose Single, EP or Album")
        val date = parseDate(release.str("preferred_release_date"))
        if (date == null || date < Clock.today()) fields["release.preferred_release_date"] = listOf("Choose a future release date")
        val primary = release.objs("primary_artists")
        if (primary.size !in 1..20) fields["release.primary_artists"] = listOf("Choose 1–20 primary artists")
        primary.forEachIndexed { i, a ->
            val id = a.str("artist_public_id")
            if (a.bool("is_new") == false && artists.none { it.str("public_id") == id }) fields["release.primary_artists[$i].artist_public_id"] = listOf("Choose a valid artist")
            if (a.str("name_en").isNullOrBlank()) fields["release.primary_artists[$i].name_en"] = listOf("Enter the English name")
        }
        val tracks = body.objs("tracks")
        if (range != null && tracks.size !in range) fields["tracks"] = listOf("Check the track count for $type")
        val genres = intake.objs("genres").map { it.s("public_id") }.toSet()
        tracks.forEachIndexed { i, t ->
            if (!UUID_RE.matches(t.str("client_id").orEmpty())) fields["tracks[$i].client_id"] = listOf("Invalid track ID")
            listOf("title", "artist", "composer").forEach { k -> if (t.str(k).isNullOrBlank()) fields["tracks[$i].$k"] = listOf("Enter a value") }
            if (t.str("genre_public_id") !in genres) fields["tracks[$i].genre_public_id"] = listOf("Choose an available genre")
        }
        val distribution = body.o("distribution") ?: obj()
        val reach = distribution.str("reach") ?: "all"
        if (reach == "local" && (distribution.bool("youtube_whitelist") == true || distribution.bool("tiktok_copyright_management") == true)) {
            fields["distribution"] = listOf("Local services must be disabled")
        }
        val revenue = body.o("revenue") ?: obj()
        when (revenue.str("scope")) {
            "shared" -> validateSplit(revenue.o("shared_split"), "revenue.shared_split", fields)
            "per_track" -> {
                if (type == "Single") fields["revenue.scope"] = listOf("Single releases use one split")
                val splits = revenue.objs("track_splits")
                if (splits.map { it.str("track_client_id") } != tracks.map { it.str("client_id") }) fields["revenue.track_splits"] = listOf("Set a split for every track")
                splits.forEachIndexed { i, s -> validateSplit(s.o("split"), "revenue.track_splits[$i].split", fields) }
            }
            else -> fields["revenue.scope"] = listOf("Choose shared or per_track")
        }
        val payment = body.o("payment") ?: obj()
        val paymentSummary: JsonObject? = when (payment.str("mode")) {
            "existing" -> {
                val bank = state.primaryBank()?.takeIf { it.str("public_id") == payment.str("bank_public_id") && it.str("status") == "verified" }
                if (bank == null) { fields["payment.bank_public_id"] = listOf("Choose your current default account"); null }
                else obj("mode" to "existing", "bank_name" to bank.s("bank_name"), "masked_account" to "****" + bank.s("account_number").takeLast(4))
            }
            "new" -> {
                val account = payment.o("new_account") ?: obj()
                val bankName = account.str("bank_name").orEmpty()
                val number = account.str("account_number").orEmpty()
                if (state.root.objs("bank_providers").none { it.str("name") == bankName }) fields["payment.new_account.bank_name"] = listOf("Choose an available provider")
                if (account.str("account_holder_name").isNullOrBlank()) fields["payment.new_account.account_holder_name"] = listOf("Enter the account holder's name")
                if (!number.matches(Regex(if (bankName == "KBZ Pay") "09[0-9]+" else "[0-9]+"))) fields["payment.new_account.account_number"] = listOf("Enter a valid account or phone number")
                if (bankName != "KBZ Pay" && account.str("account_nric").isNullOrBlank()) fields["payment.new_account.account_nric"] = listOf("Enter the NRC number")
                obj("mode" to "new", "bank_name" to bankName, "masked_account" to "****" + number.takeLast(4))
            }
            else -> { fields["payment.mode"] = listOf("Choose existing or new"); null }
        }
        val agreement = body.o("agreement") ?: obj()
        val terms = intake.o("terms")
        val locale = agreement.str("locale")
        val required = terms?.o("locales")?.o(locale ?: "")?.objs(if (reach == "all") "all" else "local")?.map { it.s("id") }?.toSet().orEmpty()
        if (required.isEmpty() || agreement.str("version") != terms?.str("version") || agreement.strs("term_ids").toSet() != required ||
            agreement.bool("all_terms_accepted") != true
        ) fields["agreement"] = listOf("Read and accept every current term")
        val signature = agreement.o("signature")
        val strokes = signature?.a("strokes").orEmpty()
        if (signature == null || strokes.isEmpty() || strokes.size > 64) fields["agreement.signature"] = listOf("Draw your signature")
        if (fields.isNotEmpty()) invalid(fields)

        val number = state.nextNumber()
        val now = ts(Clock.now())
        val record = obj(
            "public_id" to "din_${java.util.UUID.randomUUID()}",
            "reference_code" to "GMX-${Clock.today().year}-${number.toString().padStart(5, '0')}",
            "status" to "submitted",
            "submitted_at" to now,
            "review_note" to null,
            "reviewed_at" to null,
            "payment" to paymentSummary,
            "client_submission_id" to clientId,
            "title" to release.s("title"),
            "release_type" to type,
            "artists" to primary.map { obj("name_en" to (it.str("name_en") ?: ""), "name_mm" to (it.str("name_mm") ?: "")) },
            "track_count" to tracks.size,
            "payload" to text,
        )
        state.intakes += record
        keys[key] = text to record.s("public_id")
        state.notify("release", "release", "Release submitted", "We received ${release.s("title")} (${record.s("reference_code")}).",
            "garrimex://intakes/${record.s("public_id")}", "release_waiting")
        req.ok(receipt(record), 201)
    }

    r.get("$API/distribution/intakes") { req ->
        req.member(state)
        val all = state.intakes.sortedWith(compareByDescending<JsonObject> { it.s("submitted_at") }.thenByDescending { it.s("public_id") })
        val cursor = req.q("cursor")
        val start = if (cursor == null) 0 else all.indexOfFirst { it.s("public_id") == cursor }.takeIf { it >= 0 }?.plus(1)
            ?: invalid("cursor", "is not valid")
        val items = all.drop(start).take(20)
        val hasNext = start + items.size < all.size
        req.raw(obj(
            "data" to obj("items" to items.map {
                it.only("public_id", "reference_code", "status", "submitted_at", "title", "release_type", "artists", "track_count")
            }),
            "meta" to obj("request_id" to req.requestId, "has_next_page" to hasNext, "next_cursor" to if (hasNext) items.last().s("public_id") else null),
        ))
    }

    r.get("$API/distribution/intakes/by-client-submission/{id}") { req ->
        req.member(state)
        req.ok(receipt(state.intakes.firstOrNull { it.str("client_submission_id") == req.p("id") } ?: notFound()))
    }

    r.get("$API/distribution/intakes/{id}") { req ->
        req.member(state)
        req.ok(receipt(state.intakes.byKey("public_id", req.p("id")) ?: notFound()))
    }
}
