/*
 * Turns mobile API DTOs into domain models and checks each field against contract rules along the
 * way. A broken rule throws IllegalArgumentException through require, and an unknown enum spelling
 * throws IllegalStateException through error. The public mappers for sessions, dashboards, terms
 * and error envelopes pass nested DTOs to smaller mappers. They also call private string helpers
 * that check timestamps, dates, UUIDs and enum values, using the regexes compiled once at file
 * level. A failure in a nested value aborts the whole mapping, with two exceptions in rankings:
 * artwork is caught and dropped, and a release id is nulled.
 */
package com.garrimex.mobile.core.model

import com.garrimex.mobile.feature.auth.GoogleChallenge
import com.garrimex.mobile.feature.companion.UrlPurpose
import com.garrimex.mobile.feature.companion.toDomain
import kotlin.time.Clock
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import kotlinx.datetime.LocalDate

/**
 * Matches the prefix, one or more non-dot characters, a single dot, then URL-safe base64
 * characters. For example "ma_abc.Xy-_1" matches, but "ma_a.b.c" fails because a second dot is
 * outside the final character class.
 */
private val accessTokenPattern = Regex("""^ma_[^.]+\.[A-Za-z0-9_-]+$""")
private val refreshTokenPattern = Regex("""^mr_[^.]+\.[A-Za-z0-9_-]+$""")
/**
 * Allows only whole-second UTC with a literal Z, so "2024-01-01T00:00:00.5Z" and "+00:00" offsets
 * are rejected before Instant.parse ever sees them.
 */
private val timestampPattern = Regex("""^\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2}Z$""")
private val datePattern = Regex("""^\d{4}-\d{2}-\d{2}$""")
/**
 * Allows an optional minus sign, digits and an optional fraction. "12.50" and "-3" pass, while
 * "1e3", ".5" and "+1" fail, and the amount stays a string so no floating-point rounding happens.
 */
private val decimalPattern = Regex("""^-?[0-9]+(?:\.[0-9]+)?$""")
private val uuidPattern = Regex(
    """^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$""",
)

/**
 * Any exception thrown by the caller's mapper or by the metadata check propagates, so a result is
 * built only if both the payload and the request id are valid.
 */
internal fun <T, R> ApiEnvelope<T>.toDomain(mapper: (T) -> R): ApiResult<R> =
    ApiResult(data = mapper(data), meta = meta.toDomain())

internal fun ApiMetaDto.toDomain(): ApiMetadata =
    ApiMetadata(requestId = requestId.requireUuid("request_id"))

internal fun CreatorDto.toDomain(): Creator {
    require(id.length in 1..100) { "Creator id is outside the contract" }
    require(displayName.length in 1..100) { "Creator display_name is outside the contract" }
    // substringAfter with an empty default returns "" when there is no '@', so both "abc" and
    // "abc@" fail. Only the existence of text after the first '@' is checked.
    require(email.length <= 255 && email.substringAfter('@', "").isNotEmpty()) {
        "Creator email is outside the contract"
    }
    return Creator(
        id = id,
        displayName = displayName,
        email = email,
        locale = locale.toCreatorLocale(),
        tier = tier.toCreatorTier(),
        termsRequired = termsRequired,
    )
}

/**
 * The token formats are checked before any timestamp is parsed, and the creator is mapped last, so
 * a bad creator also fails the whole session.
 */
internal fun SessionDto.toDomain(): AuthenticatedSession {
    require(accessToken.matches(accessTokenPattern)) { "access_token is outside the contract" }
    require(refreshToken.matches(refreshTokenPattern)) { "refresh_token is outside the contract" }

    return AuthenticatedSession(
        credentials = SessionCredentials(
            accessToken = accessToken,
            refreshToken = refreshToken,
            accessExpiresAt = accessExpiresAt.toInstant("access_expires_at"),
            refreshExpiresAt = refreshExpiresAt.toInstant("refresh_expires_at"),
            absoluteExpiresAt = absoluteExpiresAt.toInstant("absolute_expires_at"),
        ),
        creator = creator.toDomain(),
    )
}

internal fun MoneyDto.toDomain(): Money {
    require(currency.length in 1..16) { "Money currency is outside the contract" }
    require(amount.matches(decimalPattern)) { "Money amount must be an exact decimal string" }
    return Money(currency = currency, amount = amount)
}

internal fun RankingDto.toDomain(
    artworkPurpose: UrlPurpose = UrlPurpose.ReleaseArtwork,
): Ranking {
    require(id.isNotEmpty()) { "Ranking id is outside the contract" }
    // A release id that doesn't match "rel_" followed by 8 to 64 alphanumerics becomes null
    // instead of failing the ranking.
    return Ranking(
        id = id,
        name = name,
        meta = meta,
        revenue = revenue?.toDomain(),
        releasePublicId = releasePublicId?.takeIf { it.matches(Regex("^rel_[A-Za-z0-9]{8,64}$")) },
        // An artwork URL that fails validation is dropped instead of failing the whole ranking.
        artwork = artwork?.let {
            // runCatching swallows every exception from the artwork mapper, not only validation
            // failures. The current wall-clock time is read on each call and passed in.
            runCatching {
                it.toDomain(Clock.System.now(), artworkPurpose)
            }.getOrNull()
        },
    )
}

internal fun PlatformDto.toDomain(): ConnectedPlatform {
    require(id.isNotEmpty()) { "Platform id is outside the contract" }
    return ConnectedPlatform(id = id, name = name)
}

internal fun TrendPointDto.toDomain(): TrendPoint =
    TrendPoint(
        month = month.toLocalDate("month"),
        revenue = revenue.map(MoneyDto::toDomain),
        recordedCurrencies = reporting?.let { reporting ->
            require(
                reporting.coverage == "published_ledger_records" &&
                    reporting.status in setOf("recorded", "unavailable") &&
                    reporting.currencies.values.all { it in setOf("recorded", "unavailable") },
            )
            // Keeps only currencies marked "recorded". For example {"USD": "recorded", "MMK":
            // "unavailable"} yields {"USD"}. A missing reporting block yields null rather than an
            // empty set, and a failed require above carries no custom message.
            reporting.currencies.filterValues { it == "recorded" }.keys
        },
    )

internal fun DashboardActionDto.toDomain(): DashboardAction =
    DashboardAction(
        kind = kind.toDashboardActionKind(),
        title = title,
        detail = detail,
        status = status,
        target = target.toDashboardTarget(),
        resourceId = resourceId,
    )

internal fun DashboardActionCountDto.toDomain(): DashboardActionCount {
    // Zero is allowed, so an empty category can still be shown with its label.
    require(count >= 0) { "Dashboard action count must not be negative" }
    return DashboardActionCount(kind = kind.toDashboardActionCountKind(), label = label, count = count)
}

internal fun DashboardDto.toDomain(): Dashboard {
    // More than three next_work items fail the whole dashboard instead of being truncated.
    require(nextWork.size <= 3) { "Dashboard next_work exceeds the contract maximum" }
    return Dashboard(
        priorityAction = priorityAction?.toDomain(),
        actionCounts = actionCounts.map(DashboardActionCountDto::toDomain),
        nextWork = nextWork.map(DashboardActionDto::toDomain),
        availableBalances = availableBalances.map(MoneyDto::toDomain),
        payoutTrend = payoutTrend.map(TrendPointDto::toDomain),
        connectedPlatforms = connectedPlatforms.map(PlatformDto::toDomain),
        topTracks = topTracks.map { it.toDomain() },
        topPlatforms = topPlatforms.map { it.toDomain() },
        dataThrough = dataThrough?.toLocalDate("data_through"),
        financeAnalytics = financeAnalytics,
        withdrawableBalances = withdrawableBalances?.map(MoneyDto::toDomain),
        reservedBalances = reservedBalances?.map(MoneyDto::toDomain),
        currentMonthRevenue = currentMonthRevenue?.map(MoneyDto::toDomain),
    )
}

internal fun TermsDto.toDomain(): Terms {
    require(heading.isNotEmpty()) { "Terms heading is outside the contract" }
    // Parsed only to check the format; the result is discarded and the raw version string is
    // stored.
    version.toLocalDate("version")
    require(summary.isNotEmpty()) { "Terms summary is outside the contract" }
    require(agreementCopy.isNotEmpty()) { "Terms agreement_copy is outside the contract" }
    require(legalBody.isNotEmpty()) { "Terms legal_body is outside the contract" }

    return Terms(
        heading = heading,
        version = version,
        effectiveOn = effectiveOn.toLocalDate("effective_on"),
        summary = summary,
        agreementCopy = agreementCopy,
        policyPoints = policyPoints,
        legalBody = legalBody,
        acceptanceRequired = acceptanceRequired,
        acceptedAt = acceptedAt?.toInstant("accepted_at"),
    )
}

internal fun LogoutDto.toDomain(): Logout = Logout(revoked = revoked)

internal fun ApiErrorEnvelope.toDomain(): ApiError = error.toDomain()

/**
 * An unrecognised code throws instead of falling back to UNEXPECTED_ERROR, so a new server code
 * fails the whole error mapping.
 */
internal fun ApiErrorDto.toDomain(): ApiError =
    ApiError(
        code = code.toApiErrorCode(),
        message = message.requireApiMessage(),
        requestId = requestId.requireUuid("request_id"),
    )

internal fun ValidationErrorEnvelopeDto.toDomain(): ApiError = error.toDomain()

internal fun ValidationApiErrorDto.toDomain(): ApiError {
    require(code == "validation_failed") { "Validation envelope has an unexpected code" }
    // Flattens every field's message list and rejects any empty message. An empty list for a field
    // still passes, because all() on an empty collection is true.
    require(fields.values.flatten().all { it.isNotEmpty() }) { "Validation fields contain an empty message" }

    return ApiError(
        code = ApiErrorCode.VALIDATION_FAILED,
        message = message.requireApiMessage(),
        requestId = requestId.requireUuid("request_id"),
        fields = fields,
    )
}

internal fun TermsRequiredErrorEnvelopeDto.toDomain(): ApiError = error.toDomain()

internal fun TermsRequiredApiErrorDto.toDomain(): ApiError {
    require(code == "terms_required") { "Terms-required envelope has an unexpected code" }
    return ApiError(
        code = ApiErrorCode.TERMS_REQUIRED,
        message = message.requireApiMessage(),
        requestId = requestId.requireUuid("request_id"),
    )
}

internal fun TermsVersionChangedErrorEnvelopeDto.toDomain(): ApiError = error.toDomain()

internal fun TermsVersionChangedApiErrorDto.toDomain(): ApiError {
    require(code == "terms_version_changed") {
        "Terms-version-changed envelope has an unexpected code"
    }
    // The message must match this exact text, so any change in server wording makes the envelope
    // fail to map.
    require(message == "The terms changed. Review the current version before accepting.") {
        "Terms-version-changed envelope has an unexpected message"
    }
    return ApiError(
        code = ApiErrorCode.TERMS_VERSION_CHANGED,
        message = message,
        requestId = requestId.requireUuid("request_id"),
    )
}

private fun String.toCreatorLocale(): CreatorLocale =
    when (this) {
        "my" -> CreatorLocale.MYANMAR
        "en" -> CreatorLocale.ENGLISH
        else -> error("Unknown creator locale: $this")
    }

private fun String.toCreatorTier(): CreatorTier =
    when (this) {
        "member" -> CreatorTier.MEMBER
        "premium" -> CreatorTier.PREMIUM
        else -> error("Unknown creator tier: $this")
    }

private fun String.toDashboardActionKind(): DashboardActionKind =
    when (this) {
        "changes_requested" -> DashboardActionKind.CHANGES_REQUESTED
        "draft" -> DashboardActionKind.DRAFT
        "awaiting_review" -> DashboardActionKind.AWAITING_REVIEW
        else -> error("Unknown dashboard action kind: $this")
    }

private fun String.toDashboardActionCountKind(): DashboardActionCountKind =
    when (this) {
        "changes_requested" -> DashboardActionCountKind.CHANGES_REQUESTED
        "drafts" -> DashboardActionCountKind.DRAFTS
        "awaiting_review" -> DashboardActionCountKind.AWAITING_REVIEW
        else -> error("Unknown dashboard action-count kind: $this")
    }

private fun String.toDashboardTarget(): DashboardTarget =
    when (this) {
        "distribution_submissions" -> DashboardTarget.DISTRIBUTION_SUBMISSIONS
        "distribution_release_draft" -> DashboardTarget.DISTRIBUTION_RELEASE_DRAFT
        else -> error("Unknown dashboard navigation target: $this")
    }

/**
 * Each accepted snake_case code maps to one enum constant. The same strings are checked directly
 * by the specialised envelope mappers above.
 */
private fun String.toApiErrorCode(): ApiErrorCode =
    when (this) {
        "invalid_credentials" -> ApiErrorCode.INVALID_CREDENTIALS
        "session_expired" -> ApiErrorCode.SESSION_EXPIRED
        "refresh_replayed" -> ApiErrorCode.REFRESH_REPLAYED
        "terms_required" -> ApiErrorCode.TERMS_REQUIRED
        "terms_version_changed" -> ApiErrorCode.TERMS_VERSION_CHANGED
        "validation_failed" -> ApiErrorCode.VALIDATION_FAILED
        "rate_limited" -> ApiErrorCode.RATE_LIMITED
        "unexpected_error" -> ApiErrorCode.UNEXPECTED_ERROR
        "forbidden" -> ApiErrorCode.FORBIDDEN
        else -> error("Unknown mobile API error code: $this")
    }

/**
 * The regex runs before Instant.parse so the error names the field. It also limits input to the
 * whole-second, Z-suffixed form.
 */
private fun String.toInstant(field: String): Instant {
    require(matches(timestampPattern)) { "$field must be an exact UTC timestamp" }
    return Instant.parse(this)
}

/**
 * Used for both full dates and the dashboard month field, so a month must arrive as a complete
 * yyyy-MM-dd value.
 */
private fun String.toLocalDate(field: String): LocalDate {
    require(matches(datePattern)) { "$field must be an ISO date" }
    return LocalDate.parse(this)
}

/**
 * Checks only the 8-4-4-4-12 hex layout in either letter case and returns the string unchanged.
 */
private fun String.requireUuid(field: String): String {
    require(matches(uuidPattern)) { "$field must be a UUID" }
    return this
}

/**
 * Limits error messages to 1 to 255 characters.
 */
private fun String.requireApiMessage(): String {
    require(length in 1..255) { "API error message is outside the contract" }
    return this
}

@OptIn(ExperimentalTime::class)
internal fun GoogleChallengeDto.toDomain(): GoogleChallenge = run {
    // Bounds are checked with isNotBlank, so whitespace-only values fail, and these requires have
    // no custom messages. expiresAt is parsed only for validation, and the raw string is what the
    // challenge receives.
    require(challengeToken.isNotBlank() && challengeToken.length <= 128)
    require(nonce.isNotBlank() && nonce.length <= 1024)
    require(clientId.isNotBlank() && clientId.length <= 255)
    expiresAt.toInstant("expires_at")
    GoogleChallenge(challengeToken, nonce, clientId, expiresAt)
}
