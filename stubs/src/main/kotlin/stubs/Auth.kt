/*
 * Password sign-in and Google sign-in each create a Session whose access and refresh tokens rotate
 * on refresh. The other routes are gated by Req.session, and by Req.member, which also requires
 * the current terms to be accepted.
 */
package stubs

import java.time.Instant
import java.util.Base64
import kotlinx.serialization.json.JsonObject

const val API = "/api/mobile/v1"

/** One signed-in session (a trusted device). Tokens are `ma_<id>.<secret>` / `mr_<id>.<secret>`. */
class Session(
    val id: String,
    val platform: String,
    val appVersion: String,
    val installationId: String?,
    val loginMethod: String,
    val createdAt: Instant,
    val absoluteExpiry: Instant,
) {
    var accessToken: String = ""
    var accessExpiry: Instant = createdAt
    var refreshToken: String = ""
    var refreshExpiry: Instant = createdAt
    val retiredRefreshTokens = mutableSetOf<String>()
    var lastSeenAt: Instant = createdAt
    var revokedAt: Instant? = null
    var revocationReason: String? = null

    val publicId: String get() = id

    fun status(now: Instant): String = when {
        revokedAt != null -> "revoked"
        !now.isBefore(absoluteExpiry) || !now.isBefore(refreshExpiry) -> "expired"
        else -> "active"
    }

    fun rotate(now: Instant) {
        if (refreshToken.isNotEmpty()) retiredRefreshTokens += refreshToken
        accessToken = "ma_$id.${randomToken()}"
        refreshToken = "mr_$id.${randomToken()}"
        accessExpiry = minOf(now.plusSeconds(config.accessTtl), absoluteExpiry)
        refreshExpiry = minOf(now.plusSeconds(config.refreshTtl), absoluteExpiry)
        if (accessExpiry.isAfter(refreshExpiry)) accessExpiry = refreshExpiry
    }

    fun revoke(now: Instant, reason: String) {
        if (revokedAt == null) {
            revokedAt = now
            revocationReason = reason
        }
    }
}

private fun sessionExpired(): Nothing =
    throw ApiException(401, "session_expired", "Your session has expired. Sign in again.")

/** The live session named by the bearer token, or 401 session_expired. */
fun Req.session(state: State): Session {
    val token = bearer ?: sessionExpired()
    val now = Clock.now()
    val s = state.sessions.firstOrNull { it.accessToken == token } ?: sessionExpired()
    if (s.revokedAt != null || !now.isBefore(s.accessExpiry) || !now.isBefore(s.absoluteExpiry)) sessionExpired()
    s.lastSeenAt = now
    return s
}

/** As [session], and the current terms must be accepted (403 terms_required). */
fun Req.member(state: State): Session {
    val s = session(state)
    if (!state.termsAccepted()) {
        throw ApiException(403, "terms_required", "Accept the current terms to continue.")
    }
    return s
}

fun creatorDto(state: State): JsonObject = state.creator.let { c ->
    obj(
        "id" to c.id,
        "display_name" to c.displayName,
        "email" to c.email,
        "locale" to c.locale,
        "tier" to c.tier,
        "terms_required" to !state.termsAccepted(),
    )
}

fun sessionDto(state: State, s: Session): JsonObject = obj(
    "access_token" to s.accessToken,
    "refresh_token" to s.refreshToken,
    "access_expires_at" to ts(s.accessExpiry),
    "refresh_expires_at" to ts(s.refreshExpiry),
    "absolute_expires_at" to ts(s.absoluteExpiry),
    "creator" to creatorDto(state),
)

fun newSession(state: State, req: Req, method: String): Session {
    val now = Clock.now()
    val s = Session(
        id = "ses_${randomAlnum(16)}",
        platform = req.header("X-Platform")?.takeIf { it in setOf("android", "ios") } ?: "android",
        appVersion = req.header("X-App-Version")?.take(50) ?: "unknown",
        installationId = req.header("X-Installation-ID"),
        loginMethod = method,
        createdAt = now,
        absoluteExpiry = now.plusSeconds(config.absoluteTtl),
    )
    s.rotate(now)
    state.sessions += s
    return s
}

fun termsDto(state: State): JsonObject {
    val t = state.terms
    val accepted = state.termsAccepted()
    return obj(
        "heading" to t.s("heading"),
        "version" to t.s("version"),
        "effective_on" to t.s("effective_on"),
        "summary" to t.s("summary"),
        "agreement_copy" to t.s("agreement_copy"),
        "policy_points" to t.strs("policy_points"),
        "legal_body" to t.s("legal_body"),
        "acceptance_required" to !accepted,
        "accepted_at" to if (accepted) state.creator.termsAcceptedAt else null,
    )
}

/** Google challenges handed out, by token: nonce, client id, purpose, expiry. */
private class GoogleChallenge(val token: String, val nonce: String, val clientId: String, val purpose: String, val expires: Instant)
private val googleChallenges = mutableMapOf<String, GoogleChallenge>()

fun googleChallenge(state: State, purpose: String): JsonObject {
    val now = Clock.now()
    val clientId = state.creator.google.str("client_id") ?: "garrimex-stub.apps.googleusercontent.com"
    val c = GoogleChallenge("gch_${randomToken(24)}", randomToken(24), clientId, purpose, now.plusSeconds(300))
    googleChallenges[c.token] = c
    return obj(
        "challenge_token" to c.token,
        "nonce" to c.nonce,
        "client_id" to c.clientId,
        "expires_at" to ts(c.expires),
    )
}

/**
 * Checks a Google ID token against a challenge and returns the token's email. The stand-in for
 * Google's service issues unsigned JWTs (header.payload.signature, base64url JSON): the payload must
 * carry `email`, the challenge's `nonce` and, as `aud`, the client id the challenge named.
 */
fun verifyGoogle(body: JsonObject, purpose: String): String {
    val idToken = body.str("id_token") ?: invalid("id_token", "is required")
    val challengeToken = body.str("challenge_token") ?: invalid("challenge_token", "is required")
    val challenge = googleChallenges.remove(challengeToken)
    if (challenge == null || challenge.purpose != purpose || !Clock.now().isBefore(challenge.expires)) {
        throw ApiException(401, "invalid_google_challenge", "The Google sign-in challenge is invalid or expired.")
    }
    // Only the payload segment is decoded, and its signature, iss and exp are never checked,
    // whereas Google's ID tokens are signed JWTs whose verification checks the signature against
    // Google's published keys as well as iss and exp.
    val payload = runCatching {
        val part = idToken.split('.')[1]
        Json.parse(String(Base64.getUrlDecoder().decode(part.trimEnd('=')))) as JsonObject
    }.getOrNull() ?: throw ApiException(401, "invalid_google_credential", "The Google credential could not be verified.")
    if (payload.str("nonce") != challenge.nonce || payload.str("aud") != challenge.clientId) {
        throw ApiException(401, "invalid_google_credential", "The Google credential could not be verified.")
    }
    val email = payload.str("email") ?: throw ApiException(422, "unsupported_google_account", "This Google account has no email address.")
    if (payload.bool("email_verified") == false) {
        throw ApiException(422, "unsupported_google_account", "This Google account's email is not verified.")
    }
    return email
}

fun registerAuthRoutes(r: Router, state: State) {
    r.post("$API/session") { req ->
        val body = req.json()
        val email = body.str("email")?.trim().orEmpty()
        val password = body.str("password").orEmpty()
        val fields = buildMap<String, List<String>> {
            if (email.isEmpty()) put("email", listOf("Enter your email address."))
            if (password.isEmpty()) put("password", listOf("Enter your password."))
        }
        if (fields.isNotEmpty()) invalid(fields)
        val now = Clock.now()
        state.failedSignIns.removeAll { it.isBefore(now.minusSeconds(900)) }
        if (state.failedSignIns.size >= 10) {
            val retry = (state.failedSignIns.first().plusSeconds(900).epochSecond - now.epochSecond).coerceAtLeast(1)
            throw ApiException(429, "rate_limited", "Too many sign-in attempts. Try again later.", retryAfter = retry)
        }
        val c = state.creator
        if (!email.equals(c.email, ignoreCase = true) || password != c.password) {
            state.failedSignIns += now
            throw ApiException(401, "invalid_credentials", "The email or password is incorrect.")
        }
        if (!c.active) throw ApiException(403, "account_inactive", "This account is not active.")
        state.failedSignIns.clear()
        req.ok(sessionDto(state, newSession(state, req, "password")), 201)
    }

    r.post("$API/session/refresh") { req ->
        val token = req.json().str("refresh_token") ?: sessionExpired()
        val now = Clock.now()
        val s = state.sessions.firstOrNull { it.refreshToken == token }
        if (s == null) {
            val replayed = state.sessions.firstOrNull { token in it.retiredRefreshTokens }
            if (replayed != null) {
                replayed.revoke(now, "refresh_replayed")
                throw ApiException(401, "refresh_replayed", "This session was refreshed elsewhere. Sign in again.")
            }
            sessionExpired()
        }
        if (s.status(now) != "active") sessionExpired()
        s.rotate(now)
        s.lastSeenAt = now
        req.ok(sessionDto(state, s))
    }

    r.delete("$API/session") { req ->
        val s = req.session(state)
        s.revoke(Clock.now(), "logout")
        req.ok(obj("revoked" to true))
    }

    r.get("$API/me") { req ->
        req.session(state)
        req.ok(creatorDto(state))
    }

    r.post("$API/google/challenge") { req -> req.ok(googleChallenge(state, "sign_in")) }

    r.post("$API/google/session") { req ->
        val email = verifyGoogle(req.json(), "sign_in")
        val g = state.creator.google
        if (g.bool("connected") != true || !email.equals(g.str("email"), ignoreCase = true)) {
            throw ApiException(404, "user_not_found", "No account is linked to this Google account.")
        }
        if (g.bool("login_enabled") != true) {
            throw ApiException(403, "google_sign_in_disabled", "Google sign-in is turned off for this account.")
        }
        if (!state.creator.active) throw ApiException(403, "account_inactive", "This account is not active.")
        req.ok(sessionDto(state, newSession(state, req, "google")), 201)
    }

    r.post("$API/security/password-recovery") { req ->
        val email = req.json().str("email")?.trim().orEmpty()
        if (!email.contains('@')) invalid("email", "Enter a valid email address.")
        // The answer is the same whether or not the address belongs to an account.
        state.recoveryRequests += email to Clock.now()
        req.ok(obj("acknowledged" to true), 202)
    }

    r.post("$API/security/password") { req ->
        val s = req.session(state)
        val body = req.json()
        val current = body.str("current_password").orEmpty()
        val password = body.str("password").orEmpty()
        val confirmation = body.str("password_confirmation").orEmpty()
        val fields = linkedMapOf<String, List<String>>()
        if (current != state.creator.password) fields["current_password"] = listOf("The current password is incorrect.")
        if (password.length < 8) fields["password"] = listOf("Use at least 8 characters.")
        else if (password == current) fields["password"] = listOf("Choose a password you have not used here.")
        if (confirmation != password) fields["password_confirmation"] = listOf("The passwords do not match.")
        if (fields.isNotEmpty()) invalid(fields)
        val now = Clock.now()
        state.creator.password = password
        state.creator.passwordChangedAt = ts(now)
        state.sessions.filter { it.revokedAt == null }.forEach { it.revoke(now, "password_changed") }
        val replacement = newSession(state, req, s.loginMethod)
        req.ok(sessionDto(state, replacement))
    }

    r.get("$API/terms/current") { req ->
        req.session(state)
        req.ok(termsDto(state))
    }

    r.post("$API/terms/accept") { req ->
        req.session(state)
        val body = req.json()
        val version = body.reqStr("version")
        if (version != state.terms.s("version")) {
            throw ApiException(409, "terms_version_changed", "The terms changed. Review the current version before accepting.")
        }
        if (body.bool("accepted") != true) invalid("accepted", "You must accept the terms to continue.")
        if (!state.termsAccepted()) {
            state.creator.acceptedTermsVersion = version
            state.creator.termsAcceptedAt = ts(Clock.now())
        }
        req.ok(termsDto(state))
    }

    r.put("$API/push-registrations/{id}") { req ->
        val s = req.session(state)
        val id = req.p("id")
        if (!Regex("^ins_[0-9a-fA-F]{32}$").matches(id)) invalid("installation_id", "is not a valid installation id")
        val body = req.json()
        val platform = body.str("platform")
        if (platform !in setOf("android", "ios")) invalid("platform", "must be android or ios")
        val token = body.str("push_token")?.takeIf { it.isNotBlank() } ?: invalid("push_token", "is required")
        state.pushRegistrations[id] = obj("platform" to platform, "push_token" to token, "session" to s.id, "updated_at" to ts(Clock.now()))
        req.ok(obj("acknowledged" to true))
    }

    r.delete("$API/push-registrations/{id}") { req ->
        req.session(state)
        state.pushRegistrations.remove(req.p("id"))
        req.ok(obj("acknowledged" to true))
    }
}
