/*
 * Keeps the stub backend's state in memory: State.load parses one JSON data file, construction
 * fails unless it has creator and terms objects, and each named section becomes a mutable list
 * copy, while sessions, tokens and stored files start empty. update replaces the first matching
 * entry and byKey finds one by a string field.
 */
package stubs

import java.io.File
import java.time.Instant
import kotlinx.serialization.json.JsonObject

/** The creator who signs in; fields change through the account endpoints. */
class Creator(src: JsonObject) {
    val id: String = src.s("id")
    var email: String = src.s("email")
    var password: String = src.s("password")
    var displayName: String = src.s("display_name")
    var locale: String = src.str("locale") ?: "en"
    val tier: String = src.str("tier") ?: "member"
    val active: Boolean = src.bool("active") ?: true
    var acceptedTermsVersion: String? = src.str("accepted_terms_version")
    var termsAcceptedAt: String? = src.str("terms_accepted_at")
    var passwordChangedAt: String? = src.str("password_changed_at")
    /** The profile fields beyond the creator's own (ProfileDto keys), edited by PATCH. */
    var profile: JsonObject = src.o("profile") ?: JsonObject(emptyMap())
    var preferences: JsonObject = src.o("notification_preferences") ?: JsonObject(emptyMap())
    var google: JsonObject = src.o("google") ?: JsonObject(emptyMap())
    var avatar: StoredFile? = null
    val team: JsonObject = src.o("team_access") ?: obj("team_count" to 1, "people" to emptyList<Any>())
    var studioNotification: Boolean = src.o("studio")?.bool("notification_enabled") ?: false
}

class StoredFile(val bytes: ByteArray, val contentType: String, val name: String, val createdAt: Instant)

class State(val root: JsonObject) {
    val creator = Creator(root.o("creator") ?: error("data file needs a creator"))
    var terms: JsonObject = root.o("terms") ?: error("data file needs terms")
    val sessions = mutableListOf<Session>()
    val recoveryRequests = mutableListOf<Pair<String, Instant>>()
    val failedSignIns = mutableListOf<Instant>()
    val pushRegistrations = linkedMapOf<String, JsonObject>()
    /** Files received by PUT on the upload URLs, by upload token. */
    val uploads = linkedMapOf<String, StoredFile>()
    /** Files served on download URLs, by download token, with their expiry. */
    val downloads = linkedMapOf<String, Pair<StoredFile, Instant>>()
    val releases = list("releases")
    val takedowns = list("takedowns")
    val notifications = list("notifications")
    val drafts = list("release_drafts")
    val ledger = root.objs("royalty_ledger").map(::LedgerRow)
    val primaryCurrency: String = root.str("primary_currency") ?: "USD"
    val promotions = list("promotions")
    val chats = list("chat_threads")
    val supportCases = list("support_cases")
    val banks = list("bank_accounts")
    val bankRequests = list("bank_change_requests")
    val bankChanges = list("payout_destination_changes")
    val withdrawals = list("withdrawals")
    val settlements = list("payouts")
    val statements = list("statements")
    val intakes = list("intakes")
    val distributionTakedowns = list("distribution_takedowns")
    /** Chat attachment files, by attachment id. */
    val attachments = linkedMapOf<String, StoredFile>()
    private var counter = 1000L
    fun nextNumber(): Long = ++counter

    fun section(name: String): JsonObject = root.o(name) ?: JsonObject(emptyMap())
    fun list(name: String): MutableList<JsonObject> = root.objs(name).toMutableList()

    fun termsAccepted(): Boolean = creator.acceptedTermsVersion == terms.s("version")

    /** Registers [file] under a fresh download token; returns the URL on [origin]. */
    fun download(origin: String, file: StoredFile, ttlSeconds: Long = 600): Pair<String, Instant> {
        val token = randomToken(18)
        val expires = Clock.now().plusSeconds(ttlSeconds)
        downloads[token] = file to expires
        return "$origin/files/$token/${java.net.URLEncoder.encode(file.name, Charsets.UTF_8).replace("+", "%20")}" to expires
    }

    companion object {
        fun load(file: File): State {
            require(file.isFile) { "data file not found: ${file.absolutePath}" }
            return State(Json.parse(file.readText()) as JsonObject)
        }
    }
}

/** Replaces the first element matching [pred] with [f] of it; returns the new element or null. */
fun MutableList<JsonObject>.update(pred: (JsonObject) -> Boolean, f: (JsonObject) -> JsonObject): JsonObject? {
    val i = indexOfFirst(pred)
    if (i < 0) return null
    val v = f(this[i])
    this[i] = v
    return v
}

fun MutableList<JsonObject>.byKey(key: String, value: String): JsonObject? = firstOrNull { it.str(key) == value }
