/*
 * Builds the app's HTTP calls to the /api/mobile/v1 endpoints and turns each reply into a domain
 * value or a failure. Each call goes through MobileHttpTransport.execute. The account, session and
 * terms calls then require one exact status, decode an ApiEnvelope and throw ApiFailure on a wrong
 * status or an unreadable body. The feature groups (intake, studio, finance, distribution,
 * companion, growth) take the access token once and return an interface implementation whose
 * methods route through shared private or internal helpers. The growth, intake and distribution
 * helpers throw ApiFailure, while companionRequest and financeRequest return a failure result.
 * Each catch chain rethrows CancellationException before its generic catch, and a failure keeps
 * the X-Request-ID header only when it has the 8-4-4-4-12 hex layout.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.core.model.ApiEnvelope
import com.garrimex.mobile.core.model.AuthenticatedSession
import com.garrimex.mobile.core.model.Creator
import com.garrimex.mobile.core.model.CreatorDto
import com.garrimex.mobile.core.model.Dashboard
import com.garrimex.mobile.core.model.DashboardDto
import com.garrimex.mobile.core.model.GoogleChallengeDto
import com.garrimex.mobile.core.model.GoogleSignInRequestDto
import com.garrimex.mobile.core.model.LogoutDto
import com.garrimex.mobile.core.model.RefreshRequestDto
import com.garrimex.mobile.core.model.SessionDto
import com.garrimex.mobile.core.model.SignInRequestDto
import com.garrimex.mobile.core.model.Terms
import com.garrimex.mobile.core.model.TermsAcceptanceRequestDto
import com.garrimex.mobile.core.model.TermsDto
import com.garrimex.mobile.core.model.toDomain
import com.garrimex.mobile.core.platform.ApprovedMobilePublicHosts
import com.garrimex.mobile.feature.account.GoogleSettings
import com.garrimex.mobile.feature.account.LegalDocument
import com.garrimex.mobile.feature.account.LegalKind
import com.garrimex.mobile.feature.account.SessionHistory
import com.garrimex.mobile.feature.account.SessionRecord
import com.garrimex.mobile.feature.account.SupportContent
import com.garrimex.mobile.feature.auth.GoogleChallenge
import com.garrimex.mobile.feature.companion.PasswordChangeRequest
import com.garrimex.mobile.feature.companion.CompanionApi
import com.garrimex.mobile.feature.companion.CompanionFailure
import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.CompanionResult
import com.garrimex.mobile.feature.dashboard.RankingQuery
import com.garrimex.mobile.feature.dashboard.RankingResult
import com.garrimex.mobile.feature.dashboard.RankingsDto
import com.garrimex.mobile.feature.distribution.DestinationOption
import com.garrimex.mobile.feature.distribution.DestinationSaveRequest
import com.garrimex.mobile.feature.distribution.DistributionApi
import com.garrimex.mobile.feature.distribution.DistributionCollaborator
import com.garrimex.mobile.feature.distribution.DistributionDraft
import com.garrimex.mobile.feature.distribution.DistributionJson
import com.garrimex.mobile.feature.distribution.DistributionPage
import com.garrimex.mobile.feature.distribution.DistributionRelatedRelease
import com.garrimex.mobile.feature.distribution.DistributionReview
import com.garrimex.mobile.feature.distribution.DistributionRevisionRequestDto
import com.garrimex.mobile.feature.distribution.DistributionSetupRequestDto
import com.garrimex.mobile.feature.distribution.DistributionTakedown
import com.garrimex.mobile.feature.distribution.DistributionTakedownRequest
import com.garrimex.mobile.feature.distribution.DistributionTakedownRequestDto
import com.garrimex.mobile.feature.distribution.DistributionTrackRequest
import com.garrimex.mobile.feature.distribution.DistributionTrackRequestDto
import com.garrimex.mobile.feature.distribution.DistributionUploadIntent
import com.garrimex.mobile.feature.distribution.DistributionUploadIntentRequest
import com.garrimex.mobile.feature.distribution.DistributionUploadIntentRequestDto
import com.garrimex.mobile.feature.distribution.ReleaseSetupInput
import com.garrimex.mobile.feature.distribution.RightsSaveRequest
import com.garrimex.mobile.feature.finance.BankAddInput
import com.garrimex.mobile.feature.finance.BankAddRequestDto
import com.garrimex.mobile.feature.finance.FinanceApi
import com.garrimex.mobile.feature.finance.FinanceJson
import com.garrimex.mobile.feature.finance.FinanceReportType
import com.garrimex.mobile.feature.finance.FinanceResult
import com.garrimex.mobile.feature.finance.PayoutWindow
import com.garrimex.mobile.feature.finance.ReportDownloadGrantRequestDto
import com.garrimex.mobile.feature.finance.RoyaltyLedgerFilters
import com.garrimex.mobile.feature.finance.WithdrawalDraftRequestDto
import com.garrimex.mobile.feature.growth.GrowthSupportOperations
import com.garrimex.mobile.feature.releaseintake.IntakeArtistPage
import com.garrimex.mobile.feature.releaseintake.IntakeOptions
import com.garrimex.mobile.feature.releaseintake.IntakePendingRequest
import com.garrimex.mobile.feature.releaseintake.IntakeReceipt
import com.garrimex.mobile.feature.releaseintake.IntakeSubmissionPage
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeApi
import com.garrimex.mobile.feature.releaseintake.ReleaseIntakeJson
import com.garrimex.mobile.feature.studio.StudioContent
import com.garrimex.mobile.feature.studio.StudioJson
import com.garrimex.mobile.feature.studio.StudioOperations
import io.ktor.client.HttpClient
import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter
import java.util.concurrent.CancellationException
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.serializer

private const val SESSION_PATH = "/api/mobile/v1/session"

private const val REFRESH_PATH = "/api/mobile/v1/session/refresh"

private const val ME_PATH = "/api/mobile/v1/me"

private const val DASHBOARD_PATH = "/api/mobile/v1/dashboard"

private const val TERMS_PATH = "/api/mobile/v1/terms/current"

private const val ACCEPT_TERMS_PATH = "/api/mobile/v1/terms/accept"

/**
 * Matches the 8-4-4-4-12 hexadecimal layout in either letter case and is anchored at both ends. A
 * header such as "abc", or a well-formed id with extra characters before or after it, therefore
 * does not match and is dropped.
 */
private val REQUEST_ID_PATTERN =
    Regex("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$")

/**
 * Json whose encoder leaves null-valued properties out of the output instead of writing them as
 * explicit nulls.
 */
internal val promotionStyleWriteJson = Json { explicitNulls = false }

/**
 * Builds the rights PUT body by hand and escapes every string through quoteJson. Revision is
 * written unquoted and percentage is written as a JSON string. For revision 3 with one layer
 * "master" holding collaborator "A", no creator id and percentage "50", the result is
 * {"revision":3,"layers":[{"layer":"master","collaborators":[{"display_name":"A","creator_public_id":null,"percentage":"50"}]}]}.
 * An empty layer list gives {"revision":3,"layers":[]}.
 */
private fun rightsBody(request: RightsSaveRequest): String = buildString {
    append("{\"revision\":").append(request.revision).append(",\"layers\":[")
    append(
        request.layers.joinToString(",") { layer ->
            buildString {
                append("{\"layer\":").append(quoteJson(layer.layer)).append(",\"collaborators\":[")
                append(
                    layer.collaborators.joinToString(",") { collaborator ->
                        val creatorReference = collaborator.creatorPublicId?.let(::quoteJson) ?: "null"
                        "{\"display_name\":${quoteJson(collaborator.displayName)},\"creator_public_id\":$creatorReference,\"percentage\":${quoteJson(collaborator.percentage)}}"
                    },
                )
                append("]}")
            }
        },
    )
    append("]}")
}

/**
 * Serializes a value as one JSON string token using the shared mobile `Json`
 * (`kotlinx.serialization` string encoding), so quotes and control characters are escaped.
 */
internal fun quoteJson(value: String): String = mobileJson.encodeToString(String.serializer(), value)

/**
 * Rejects an empty or whitespace-only key with IllegalArgumentException. Because this runs while a
 * call's arguments are built, the exception is thrown before any request is sent and before any
 * result-wrapping helper can catch it. Otherwise it returns a one-entry map that callers hand to
 * the transport as extra headers.
 */
internal fun idempotencyHeaders(idempotencyKey: String): Map<String, String> {
    require(idempotencyKey.isNotBlank()) { "Idempotency key is required" }
    return mapOf("Idempotency-Key" to idempotencyKey)
}

/**
 * Collapses AppError into the smaller set of companion failures. Expired sessions and bad
 * credentials both become Unauthenticated. Validation fields, conflict messages, retry-after
 * seconds and request ids are carried across. Every variant not named here, AppError.Unexpected
 * among them, falls into CompanionFailure.Unexpected.
 */
internal fun AppError.toCompanionFailure(): CompanionFailure =
    when (this) {
        AppError.SessionExpired,
        AppError.InvalidCredentials -> CompanionFailure.Unauthenticated
        AppError.TermsRequired -> CompanionFailure.TermsRequired
        is AppError.Validation -> CompanionFailure.Validation(fields)
        is AppError.Conflict -> CompanionFailure.Conflict(message, requestId)
        is AppError.NotFound -> CompanionFailure.NotFound
        is AppError.Network -> CompanionFailure.Network
        is AppError.RateLimited -> CompanionFailure.RateLimited(retryAfterSeconds, requestId)
        is AppError.PermissionDenied -> CompanionFailure.PermissionDenied(requestId)
        else -> CompanionFailure.Unexpected
    }

/**
 * Returns the X-Request-ID header only when it matches REQUEST_ID_PATTERN; a missing or malformed
 * header yields null. Callers pass that null into AppError.Unexpected, or turn it into an empty
 * string for Conflict.
 */
private fun RawResponse.validResponseRequestIdOrNull(): String? =
    header("X-Request-ID")?.takeIf(REQUEST_ID_PATTERN::matches)

/**
 * Holds the shared transport and Json instance. Every request built here sends the access token
 * passed in by the caller.
 *
 * Exposes the mobile finance endpoints. Every request goes through financeGet, financePost or
 * financeRequest, each paired with the FinanceJson decoder for its response.
 */
// Suspend calls that sign in with Google, refresh the session, log out, read the
// current user and terms, and accept terms. Each sends a request through the
// transport, checks the expected status and decodes the reply envelope.
// Request helpers that run a call through the transport and map the response or failure to a
// result, for phase, finance and distribution requests.
@OptIn(ExperimentalSerializationApi::class)
class MobileApiService(
    internal val transport: MobileHttpTransport,
    internal val json: Json = mobileJson,
    allowedHosts: Set<String> = ApprovedMobilePublicHosts,
) {
    // Returns a ReleaseIntakeApi bound to the given access token. Reads go through growthGet and
    // throw ApiFailure on any non-2xx status. Only submit uses intakeRequest, which singles out
    // idempotency conflicts.
    fun releaseIntake(accessToken: String): ReleaseIntakeApi = object : ReleaseIntakeApi {
        override suspend fun submissions(cursor: String?): IntakeSubmissionPage {
            // Without a cursor no query string is added. A cursor is URL-encoded, so characters
            // such as & or = inside it cannot split the query.
            val suffix = cursor?.let { "?cursor=${it.encodeURLParameter()}" }.orEmpty()
            return growthGet("/api/mobile/v1/distribution/intakes$suffix", accessToken, ReleaseIntakeJson::decodeSubmissions)
        }

        override suspend fun options(): IntakeOptions =
            growthGet("/api/mobile/v1/distribution/intake-options", accessToken, ReleaseIntakeJson::decodeOptions)

        // The search text is trimmed and cut to its first 100 characters before encoding. The page
        // is clamped rather than rejected: page 0 is sent as 1 and page 20000 as 10000.
        override suspend fun artists(query: String, page: Int): IntakeArtistPage =
            growthGet(
                "/api/mobile/v1/distribution/intake-artists?q=${query.trim().take(100).encodeURLParameter()}&page=${page.coerceIn(1, 10_000)}",
                accessToken,
                ReleaseIntakeJson::decodeArtists
            )

        // Sends the prepared payload unchanged, together with the request's idempotency key as a
        // header. A blank key throws from idempotencyHeaders before anything goes out.
        override suspend fun submit(request: IntakePendingRequest): IntakeReceipt =
            intakeRequest(
                method = HttpMethod.Post,
                path = "/api/mobile/v1/distribution/intakes",
                body = request.payload,
                accessToken = accessToken,
                decode = ReleaseIntakeJson::decodeSubmit,
                headers = idempotencyHeaders(request.idempotencyKey)
            )

        // The client submission id is URL-encoded as a single path segment, so a slash inside it
        // cannot reach another route.
        override suspend fun receiptByClientSubmission(clientSubmissionId: String): IntakeReceipt =
            growthGet(
                "/api/mobile/v1/distribution/intakes/by-client-submission/${clientSubmissionId.encodeURLParameter()}",
                accessToken,
                ReleaseIntakeJson::decodeReceiptByClientSubmission
            )

        override suspend fun receipt(publicId: String): IntakeReceipt =
            growthGet("/api/mobile/v1/distribution/intakes/${publicId.encodeURLParameter()}", accessToken, ReleaseIntakeJson::decodeReceipt)
    }

    // Fetches one session record and accepts only status 200. Any other status, including other
    // 2xx codes, becomes ApiFailure carrying the error parsed from the response.
    suspend fun accountSession(id: String, accessToken: String): SessionRecord {
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/security/sessions/${id.encodeURLParameter()}",
            null,
            accessToken
        )
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        // Any decoding failure is reported as an unexpected error carrying the response's request id.
        return try {
            // The envelope's data is already a SessionRecord, so the identity mapper only unwraps
            // it.
            json.decodeFromString(ApiEnvelope.serializer(SessionRecord.serializer()), response.body)
                .toDomain { it: SessionRecord -> it }.data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    // Requests a GoogleChallenge for the connect purpose. The body is a fixed literal and only
    // status 200 is accepted. The DTO is then converted through AccountGoogleChallengeMapper.
    suspend fun accountGoogleChallenge(accessToken: String): GoogleChallenge {
        val response = transport.execute(
            HttpMethod.Post,
            "/api/mobile/v1/security/google/challenge",
            """{"purpose":"connect"}""",
            accessToken
        )
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        return try {
            json.decodeFromString(ApiEnvelope.serializer(GoogleChallengeDto.serializer()), response.body)
                .toDomain(AccountGoogleChallengeMapper).data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    // Sends both tokens, escaped by quoteJson, in a hand-built body whose purpose matches the one
    // accountGoogleChallenge sends. It returns the updated GoogleSettings on status 200.
    suspend fun accountGoogleConnect(
        idToken: String,
        challengeToken: String,
        accessToken: String
    ): GoogleSettings {
        val response = transport.execute(
            HttpMethod.Post,
            "/api/mobile/v1/security/google/connect",
            """{"purpose":"connect","id_token":${quoteJson(idToken)},"challenge_token":${quoteJson(challengeToken)}}""",
            accessToken
        )
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        return try {
            json.decodeFromString(ApiEnvelope.serializer(GoogleSettings.serializer()), response.body)
                .toDomain { it: GoogleSettings -> it }.data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    // Reads the current Google settings under the same exact-200 and envelope rules as the other
    // account calls.
    suspend fun accountGoogle(accessToken: String): GoogleSettings {
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/security/google",
            null,
            accessToken
        )
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        return try {
            json.decodeFromString(ApiEnvelope.serializer(GoogleSettings.serializer()), response.body)
                .toDomain { it: GoogleSettings -> it }.data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    suspend fun accountHistory(page: Int, accessToken: String): SessionHistory {
        // Unlike the intake artist search, an out-of-range page is not clamped. Any page outside
        // 1..9999 throws IllegalArgumentException before the request.
        require(page in 1..9_999)
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/security/session-history?page=$page",
            null,
            accessToken,
        )
        if (response.status != 200) throw ApiFailure(response.toAppError(json))
        return try {
            json.decodeFromString(ApiEnvelope.serializer(SessionHistory.serializer()), response.body)
                .toDomain { it }
                .data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    suspend fun accountSupport(locale: String, accessToken: String): SupportContent {
        // Only "en" and "my" pass, which is why the locale can go into the query without encoding.
        // Anything else throws IllegalArgumentException before the request.
        require(locale in setOf("en", "my"))
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/support/content?locale=$locale",
            null,
            accessToken,
        )
        if (response.status != 200) throw ApiFailure(response.toAppError(json))
        return try {
            json.decodeFromString(ApiEnvelope.serializer(SupportContent.serializer()), response.body)
                .toDomain { it }
                .data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    // Fetches a legal document with no access token. The path segment is the LegalKind constant's
    // name in lower case.
    suspend fun accountLegal(kind: LegalKind): LegalDocument {
        val response = transport.execute(
            HttpMethod.Get,
            "/api/mobile/v1/legal/${kind.name.lowercase()}",
            null,
            null,
        )
        if (response.status != 200) throw ApiFailure(response.toAppError(json))
        return try {
            json.decodeFromString(ApiEnvelope.serializer(LegalDocument.serializer()), response.body)
                .toDomain { it }
                .data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    suspend fun accountGoogleChange(
        enabled: Boolean,
        disconnect: Boolean,
        password: String,
        accessToken: String,
    ): GoogleSettings {
        // Disconnecting sends DELETE with only the current password and ignores enabled; otherwise
        // PATCH sets login_enabled. For enabled = false, disconnect = false and password "p", the
        // body is {"login_enabled":false,"current_password":"p"}.
        val method = if (disconnect) HttpMethod.Delete else HttpMethod.Patch
        val body = if (disconnect) "{\"current_password\":${quoteJson(password)}}"
        else "{\"login_enabled\":$enabled,\"current_password\":${quoteJson(password)}}"
        val response = transport.execute(method, "/api/mobile/v1/security/google", body, accessToken)
        if (response.status != 200) throw ApiFailure(response.toAppError(json))
        return try {
            json.decodeFromString(ApiEnvelope.serializer(GoogleSettings.serializer()), response.body)
                .toDomain { it }
                .data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    // Studio calls read raw JSON through growthGet and growthRequest, so failures are thrown as
    // ApiFailure. The decoders are function objects backed by StudioJson.
    fun studio(accessToken: String): StudioOperations = object : StudioOperations {
        override suspend fun load(locale: String): StudioContent {
            // The same two-locale guard as accountSupport, applied before the studio request is
            // sent.
            require(locale in setOf("en", "my"))
            return growthGet(
                "/api/mobile/v1/studio?locale=$locale",
                accessToken,
                StudioContentFunction(StudioJson),
            )
        }

        // Returns the Boolean decoded from the reply by StudioNotificationFunction rather than
        // echoing the enabled argument.
        override suspend fun setNotification(enabled: Boolean): Boolean = growthRequest(
            HttpMethod.Patch,
            "/api/mobile/v1/studio/notification",
            "{\"enabled\":$enabled}",
            accessToken,
            StudioNotificationFunction(StudioJson),
        )
    }

    // Hands this service and the access token to MobileApiGrowthOperations, which implements the
    // growth interface.
    fun growth(accessToken: String): GrowthSupportOperations = MobileApiGrowthOperations(this, accessToken)

    suspend fun updateAccountLocale(owner: String, locale: String, accessToken: String) {
        require(locale in setOf("en", "my"))
        // The reply is decoded as a Profile, and a decode failure becomes ApiFailure with
        // Unexpected. The check below that the returned locale equals the requested one fails with
        // IllegalArgumentException instead, not ApiFailure.
        val profile = growthRequest(
            HttpMethod.Patch,
            "/api/mobile/v1/account/locale",
            "{\"locale\":${quoteJson(locale)},\"expected_creator_id\":${quoteJson(owner)}}",
            accessToken,
            decoder = ProfileDecodeFunction(CompanionJson),
        )
        // The server must echo back the locale that was requested.
        require(profile.locale == locale)
    }

    // Hands this service and the access token to MobileApiServiceCompanion, which implements
    // CompanionApi.
    fun companion(accessToken: String): CompanionApi = MobileApiServiceCompanion(this, accessToken)

    // The host set given to the constructor. The statement and report launch decoders receive it
    // together with the response body.
    internal val allowedPublicHosts: Set<String> = allowedHosts


    // Returns a FinanceApi bound to the access token. Every method ends in financeRequest, so HTTP
    // errors, decode failures and transport exceptions come back as FinanceResult.Failure instead
    // of being thrown. The exception is a blank idempotency key, which throws while the arguments
    // are built.
    fun finance(accessToken: String): FinanceApi = object : FinanceApi {
        // Page size is fixed at 25, and the window is also passed to the decoder. For page 2 and a
        // window whose wire value is w, the path ends ?page=2&page_size=25&window=w. AllHistory
        // makes it end at page_size=25.
        override suspend fun financePayouts(
            page: Int,
            window: PayoutWindow
        ) = financeGet(
            // The full history is requested by leaving out the window parameter.
            "/api/mobile/v1/finance/payouts?page=$page&page_size=25" +
                if (window == PayoutWindow.AllHistory) "" else "&window=${window.wireValue}",
            accessToken
        ) { FinanceJson.decodeFinancePayouts(it, window) }

        override suspend fun payoutDetail(publicId: String) =
            financeGet(
                "/api/mobile/v1/finance/payouts/${publicId.encodeURLParameter()}",
                accessToken
            ) { FinanceJson.decodePayoutDetail(it) }

        override suspend fun payoutDestinations(page: Int) =
            financeGet(
                "/api/mobile/v1/finance/payout-destination-history?page=$page&page_size=25",
                accessToken
            ) { FinanceJson.decodePayoutDestinations(it) }

        override suspend fun earningsMuziclinks() =
            financeGet("/api/mobile/v1/finance/muziclinks", accessToken) {
                FinanceJson.decodeEarningsMuziclinks(
                    it
                )
            }


        override suspend fun earnings() = financeGet(
            "/api/mobile/v1/finance/earnings",
            accessToken
        ) { FinanceJson.decodeEarnings(it) }

        // The filters build their own query string from page and pageSize, so the encoding of
        // filter values lives in RoyaltyLedgerFilters.toQueryString.
        override suspend fun royaltyLedger(
            filters: RoyaltyLedgerFilters,
            page: Int,
            pageSize: Int
        ) = financeGet(
            "/api/mobile/v1/finance/royalty-ledger?${filters.toQueryString(page, pageSize)}",
            accessToken
        ) { FinanceJson.decodeRoyaltyLedger(it) }

        // Page and page size are interpolated exactly as given; no range check is made here.
        override suspend fun statements(page: Int, pageSize: Int) = financeGet(
            "/api/mobile/v1/finance/statements?page=$page&page_size=$pageSize",
            accessToken
        ) { FinanceJson.decodeStatements(it) }

        override suspend fun banks() = financeGet("/api/mobile/v1/bank-accounts", accessToken) {
            FinanceJson.decodeBanks(
                it
            )
        }

        override suspend fun bankOptions() = financeGet(
            "/api/mobile/v1/bank-account-options",
            accessToken
        ) { FinanceJson.decodeBankOptions(it) }

        override suspend fun bankDetail(publicId: String) =
            financeGet(
                "/api/mobile/v1/bank-accounts/${publicId.encodeURLParameter()}",
                accessToken
            ) { FinanceJson.decodeBankDetail(it) }

        override suspend fun bankRequestDetail(publicId: String) =
            financeGet(
                "/api/mobile/v1/bank-change-requests/${publicId.encodeURLParameter()}",
                accessToken
            ) { FinanceJson.decodeBankChangeRequest(it) }

        // Reveal is a POST with an empty JSON object body and no idempotency header, unlike the
        // bank writes that follow.
        override suspend fun revealBank(publicId: String) =
            financePost(
                path = "/api/mobile/v1/bank-accounts/${publicId.encodeURLParameter()}/reveal",
                body = "{}",
                accessToken = accessToken,
                decode = FinanceJson::decodeBankReveal
            )

        // Marks the account as primary with PUT and an empty object body, and returns the account
        // as decoded by decodeBankDetail.
        override suspend fun setPrimaryBank(
            publicId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Put,
            path = "/api/mobile/v1/bank-accounts/${publicId.encodeURLParameter()}/primary",
            body = "{}",
            accessToken = accessToken,
            decode = FinanceJson::decodeBankDetail,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // Archiving is a body-less DELETE whose reply goes through the same bank detail decoder as
        // setPrimaryBank.
        override suspend fun archiveBank(
            publicId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Delete,
            path = "/api/mobile/v1/bank-accounts/${publicId.encodeURLParameter()}",
            body = null,
            accessToken = accessToken,
            decode = FinanceJson::decodeBankDetail,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // Every text field is trimmed before encoding, and a blank note is sent as null. The NRIC
        // becomes an empty string when the bank name is exactly "KBZ Pay" or "KPay". branchId and
        // branch pass through untouched.
        override suspend fun createBankChangeRequest(
            input: BankAddInput,
            idempotencyKey: String
        ) = financePost(
            path = "/api/mobile/v1/bank-change-requests",
            // Wallet providers are sent without an NRIC.
            body = json.encodeToString(
                BankAddRequestDto(
                    input.bankName.trim(),
                    input.accountHolderName.trim(),
                    if (input.bankName in listOf(
                            "KBZ Pay",
                            "KPay"
                        )
                    ) "" else input.accountNric.trim(),
                    input.accountNumber.trim(),
                    input.note.trim().ifBlank { null },
                    input.branchId,
                    input.branch
                )
            ),
            accessToken = accessToken,
            decode = FinanceJson::decodeBankChangeRequest,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // Cancels a pending change request with a body-less DELETE. The reply is decoded as the
        // change request, like the one createBankChangeRequest returns.
        override suspend fun cancelBankChangeRequest(
            publicId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Delete,
            path = "/api/mobile/v1/bank-change-requests/${publicId.encodeURLParameter()}",
            body = null,
            accessToken = accessToken,
            decode = FinanceJson::decodeBankChangeRequest,
            headers = idempotencyHeaders(idempotencyKey)
        )

        override suspend fun withdrawals(page: Int, pageSize: Int) = financeGet(
            "/api/mobile/v1/withdrawals?page=$page&page_size=$pageSize",
            accessToken
        ) { FinanceJson.decodeWithdrawals(it) }

        override suspend fun payouts(page: Int, pageSize: Int) = financeGet(
            "/api/mobile/v1/payouts?page=$page&page_size=$pageSize",
            accessToken
        ) { FinanceJson.decodePayouts(it) }

        // Creates the draft from the Long amount and the optional note. confirmWithdrawal is a
        // separate body-less POST on a withdrawal id, sent under its own idempotency key.
        override suspend fun createWithdrawalDraft(
            amountMmk: Long,
            idempotencyKey: String,
            note: String?
        ) = financePost(
            path = "/api/mobile/v1/withdrawals/draft",
            body = json.encodeToString(WithdrawalDraftRequestDto(amountMmk, note)),
            accessToken = accessToken,
            decode = FinanceJson::decodeWithdrawalDraft,
            headers = idempotencyHeaders(idempotencyKey)
        )

        override suspend fun confirmWithdrawal(
            withdrawalId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Post,
            path = "/api/mobile/v1/withdrawals/${withdrawalId.encodeURLParameter()}/confirm",
            body = null,
            accessToken = accessToken,
            decode = FinanceJson::decodeWithdrawalConfirmation,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // Statement downloads take two calls. This POST creates a grant, and consumeStatementGrant
        // then posts to that grant's id to obtain the launch.
        override suspend fun createStatementDownloadGrant(
            statementId: String,
            idempotencyKey: String
        ) = financePost(
            path = "/api/mobile/v1/finance/statements/${statementId.encodeURLParameter()}" +
                "/download-grants",
            body = """{"purpose":"statement_download"}""",
            accessToken = accessToken,
            decode = FinanceJson::decodeStatementGrant,
            headers = idempotencyHeaders(idempotencyKey)
        )

        // The launch decoder receives allowedPublicHosts alongside the body.
        override suspend fun consumeStatementGrant(
            grantId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Post,
            path = "/api/mobile/v1/finance/statement-grants/${grantId.encodeURLParameter()}" +
                "/consume",
            body = null,
            accessToken = accessToken,
            decode = { FinanceJson.decodeStatementLaunch(it, allowedPublicHosts) },
            headers = idempotencyHeaders(idempotencyKey)
        )

        // Report downloads follow the same two-call pattern, with the report type sent as its wire
        // value in the DTO.
        override suspend fun createReportDownloadGrant(
            reportType: FinanceReportType,
            idempotencyKey: String
        ) = financePost(
            path = "/api/mobile/v1/finance/report-download-grants",
            body = json.encodeToString(ReportDownloadGrantRequestDto(reportType.wireValue)),
            accessToken = accessToken,
            decode = FinanceJson::decodeReportDownloadGrant,
            headers = idempotencyHeaders(idempotencyKey)
        )

        override suspend fun consumeReportGrant(
            grantId: String,
            idempotencyKey: String
        ) = financeRequest(
            method = HttpMethod.Post,
            path = "/api/mobile/v1/finance/report-grants/${grantId.encodeURLParameter()}" +
                "/consume",
            body = null,
            accessToken = accessToken,
            decode = { FinanceJson.decodeReportDownloadLaunch(it, allowedPublicHosts) },
            headers = idempotencyHeaders(idempotencyKey)
        )

        override suspend fun reports(page: Int, pageSize: Int) = financeGet(
            "/api/mobile/v1/finance/reports?page=$page&page_size=$pageSize",
            accessToken
        ) { FinanceJson.decodeReports(it) }

        override suspend fun reportDetail(publicId: String) =
            financeGet(
                "/api/mobile/v1/finance/reports/${publicId.encodeURLParameter()}",
                accessToken
            ) { FinanceJson.decodeReportDetail(it) }
    }

    // Returns a DistributionApi bound to the access token. Calls that answer with the whole draft
    // use distributionRequest, which always decodes a draft workspace. The rest use
    // distributionValueRequest with their own decoder. Both throw ApiFailure for any non-2xx
    // status.
    fun distribution(accessToken: String): DistributionApi = object : DistributionApi {
        override suspend fun loadDraft(draftId: String): DistributionDraft =
            distributionRequest(HttpMethod.Get, "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}", null, accessToken)

        override suspend fun saveSetup(draftId: String, input: ReleaseSetupInput, revision: Int): DistributionDraft =
            distributionRequest(
                HttpMethod.Patch,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/setup",
                json.encodeToString(
                    DistributionSetupRequestDto(revision, input.title, input.titleMm, input.primaryArtistName, input.notes),
                ),
                accessToken,
            )

        // The body comes from rightsBody rather than a serializer. The draft and track ids are
        // URL-encoded as separate path segments.
        override suspend fun saveRights(draftId: String, trackId: String, request: RightsSaveRequest): DistributionDraft =
            distributionRequest(
                HttpMethod.Put,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/tracks/${trackId.encodeURLParameter()}/rights",
                rightsBody(request),
                accessToken,
            )

        // For revision 4 and ids ["a","b"], the body is
        // {"revision":4,"destination_ids":["a","b"]}. An empty list sends an empty array. Each id
        // is escaped with quoteJson.
        override suspend fun saveDestinations(request: DestinationSaveRequest): DistributionDraft =
            distributionRequest(
                HttpMethod.Put,
                "/api/mobile/v1/distribution/release-drafts/${request.draftId.encodeURLParameter()}/destinations",
                "{\"revision\":${request.revision},\"destination_ids\":[${request.destinationIds.joinToString(",") { quoteJson(it) }}]}",
                accessToken,
            )

        override suspend fun listDestinations(): List<DestinationOption> =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/destinations",
                null,
                accessToken,
                decode = DistributionJson::decodeDestinations,
            )

        override suspend fun searchCollaborators(draftId: String, query: String): List<DistributionCollaborator> =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/collaborators?q=${query.encodeURLParameter()}",
                null,
                accessToken,
                decode = DistributionJson::decodeCollaborators,
            )

        // The idempotency key is optional here: a null key sends no header, while a blank non-null
        // key still throws from idempotencyHeaders.
        override suspend fun createUploadIntent(request: DistributionUploadIntentRequest): DistributionUploadIntent =
            distributionValueRequest(
                method = HttpMethod.Post,
                path = "/api/mobile/v1/distribution/release-drafts/${request.draftId.encodeURLParameter()}/upload-intents",
                body = json.encodeToString(
                    DistributionUploadIntentRequestDto(request.revision, request.purpose, request.trackId, request.byteSize, request.checksum, request.contentType),
                ),
                accessToken = accessToken,
                decode = DistributionJson::decodeUploadIntent,
                headers = request.idempotencyKey?.let(::idempotencyHeaders).orEmpty(),
            )

        override suspend fun finalizeUpload(draftId: String, uploadId: String, revision: Int): DistributionDraft =
            distributionRequest(
                HttpMethod.Post,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/upload-intents/${uploadId.encodeURLParameter()}/finalize",
                json.encodeToString(DistributionRevisionRequestDto(revision)),
                accessToken,
            )

        // A null idempotency key throws IllegalArgumentException from requireNotNull before any
        // request is made. The DTO carries only the revision and the title.
        override suspend fun createTrack(request: DistributionTrackRequest): DistributionDraft =
            distributionRequest(
                HttpMethod.Post,
                "/api/mobile/v1/distribution/release-drafts/${request.draftId.encodeURLParameter()}/tracks",
                json.encodeToString(DistributionTrackRequestDto(request.revision, request.title)),
                accessToken,
                headers = idempotencyHeaders(requireNotNull(request.idempotencyKey) { "Idempotency key is required when creating a track" }),
            )

        // A track id is needed for the path, so a null id throws IllegalArgumentException. No
        // idempotency header is sent on updates.
        override suspend fun updateTrack(request: DistributionTrackRequest): DistributionDraft =
            distributionRequest(
                HttpMethod.Patch,
                "/api/mobile/v1/distribution/release-drafts/${request.draftId.encodeURLParameter()}/tracks/${requireNotNull(request.trackId) { "Track ID is required when updating a track" }.encodeURLParameter()}",
                json.encodeToString(DistributionTrackRequestDto(request.revision, request.title)),
                accessToken,
            )

        // The revision travels in a JSON body even though the method is DELETE, and the
        // idempotency key goes alongside it as a header.
        override suspend fun deleteTrack(draftId: String, trackId: String, revision: Int, idempotencyKey: String): DistributionDraft =
            distributionRequest(
                HttpMethod.Delete,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/tracks/${trackId.encodeURLParameter()}",
                json.encodeToString(DistributionRevisionRequestDto(revision)),
                accessToken = accessToken,
                headers = idempotencyHeaders(idempotencyKey),
            )

        override suspend fun loadReview(draftId: String): DistributionReview =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/review",
                null,
                accessToken,
                decode = DistributionJson::decodeReview,
            )

        // Sends only the revision, plus the key as a header. The reply is decoded as the updated
        // draft workspace.
        override suspend fun submitForReview(draftId: String, revision: Int, idempotencyKey: String): DistributionDraft =
            distributionRequest(
                HttpMethod.Post,
                "/api/mobile/v1/distribution/release-drafts/${draftId.encodeURLParameter()}/submit",
                json.encodeToString(DistributionRevisionRequestDto(revision)),
                accessToken,
                headers = idempotencyHeaders(idempotencyKey),
            )

        override suspend fun listTakedowns(page: Int, pageSize: Int): DistributionPage<DistributionTakedown> =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/takedowns?page=$page&page_size=$pageSize",
                null,
                accessToken,
                decode = DistributionJson::decodeTakedowns,
            )

        override suspend fun createTakedown(
            request: DistributionTakedownRequest,
        ): DistributionPage<DistributionTakedown> {
            // An unconfirmed request throws IllegalArgumentException without contacting the
            // server, so the DTO below is only ever built with consequenceConfirmed set to true.
            require(request.consequenceConfirmed) { "Takedown consequence confirmation is required" }
            return distributionValueRequest(
                HttpMethod.Post,
                "/api/mobile/v1/distribution/releases/${request.releaseRowId.encodeURLParameter()}/takedowns",
                json.encodeToString(
                    DistributionTakedownRequestDto(request.reason, request.consequenceConfirmed),
                ),
                accessToken,
                decode = DistributionJson::decodeTakedowns,
                headers = idempotencyHeaders(request.idempotencyKey),
            )
        }

        override suspend fun listRelatedReleases(page: Int, pageSize: Int): DistributionPage<DistributionRelatedRelease> =
            distributionValueRequest(
                HttpMethod.Get,
                "/api/mobile/v1/distribution/related-releases?page=$page&page_size=$pageSize",
                null,
                accessToken,
                decode = DistributionJson::decodeRelatedReleases,
            )
    }

    // Registers the push token for one installation with PUT. The platform is fixed to android and
    // the token is escaped with quoteJson.
    suspend fun registerPush(
        installationId: String,
        pushToken: String,
        accessToken: String,
    ) {
        val method = HttpMethod.Put
        val path = "/api/mobile/v1/push-registrations/${installationId.encodeURLParameter()}"
        val body = """{"platform":"android","push_token":${quoteJson(pushToken)}}"""
        // The server has to acknowledge the registration explicitly.
        val validate: (RecoveryAcknowledgement) -> Unit = { require(it.acknowledged) }
        val response = transport.execute(method, path, body, accessToken)
        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }
        // If the reply's acknowledged flag is false, validate's require fails. That
        // IllegalArgumentException is caught below and reported as Unexpected with the request id,
        // exactly as an unreadable body is.
        try {
            json.decodeFromString<ApiEnvelope<RecoveryAcknowledgement>>(response.body).toDomain(validate).data
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    // Removal goes through RawResponse.decode with its default expected status of 200. An
    // acknowledged value other than true ends as ApiFailure with Unexpected.
    suspend fun removePush(installationId: String, accessToken: String) {
        transport
            .execute(
                HttpMethod.Delete,
                "/api/mobile/v1/push-registrations/${installationId.encodeURLParameter()}",
                null,
                accessToken,
            )
            .decode(json, RecoveryAcknowledgement.serializer()) {
                require(it.acknowledged == true)
            }
    }

    // Starts password recovery without an access token. The body is a one-key string map, so the
    // serializer escapes the email. The reply must be exactly 202 with acknowledged true.
    suspend fun recoverPassword(email: String) {
        transport
            .execute(
                HttpMethod.Post,
                "/api/mobile/v1/security/password-recovery",
                json.encodeToString(
                    MapSerializer(String.serializer(), String.serializer()),
                    mapOf("email" to email),
                ),
                null,
            )
            .decode(json, RecoveryAcknowledgement.serializer(), expectedStatus = 202) {
                require(it.acknowledged == true)
            }
    }

    // The body is produced by CompanionJson.encodePasswordChange. A reply with the default status
    // 200 yields a fresh AuthenticatedSession.
    suspend fun changePasswordSession(
        input: PasswordChangeRequest,
        accessToken: String,
    ): AuthenticatedSession =
        transport
            .execute(
                HttpMethod.Post,
                "/api/mobile/v1/security/password",
                CompanionJson.encodePasswordChange(input),
                accessToken,
            )
            .decode(json, SessionDto.serializer(), map = SessionDto::toDomain)

    // Signs in without an access token and counts only 201 as success; a 200 is treated as an
    // error reply.
    suspend fun signIn(email: String, password: String): AuthenticatedSession =
        transport
            .execute(
                HttpMethod.Post,
                "/api/mobile/v1/session",
                json.encodeToString(SignInRequestDto(email, password)),
                null,
            )
            .decode(json, SessionDto.serializer(), expectedStatus = 201, map = SessionDto::toDomain)

    // Requests a challenge with neither body nor token, expecting 200.
    suspend fun googleChallenge(): GoogleChallenge =
        transport
            .execute(HttpMethod.Post, "/api/mobile/v1/google/challenge", null, null)
            .decode(json, GoogleChallengeDto.serializer(), map = GoogleChallengeDto::toDomain)

    suspend fun googleSignIn(
        idToken: String,
        challengeToken: String,
    ): AuthenticatedSession {
        val path = "/api/mobile/v1/google/session"
        val body = json.encodeToString(
            GoogleSignInRequestDto(
                idToken = idToken,
                challengeToken = challengeToken,
            ),
        )

        val response = transport.execute(HttpMethod.Post, path, body, null)

        // Creating a session answers 201, while refresh below answers 200. Any other status is
        // thrown as the server's error.
        if (response.status != 201) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(SessionDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    suspend fun refresh(
        refreshToken: String,
    ): AuthenticatedSession {
        val path = "/api/mobile/v1/session/refresh"
        val body = json.encodeToString(
            RefreshRequestDto(refreshToken = refreshToken),
        )

        // The refresh token travels in the body, and no access token is sent.
        val response = transport.execute(HttpMethod.Post, path, body, null)

        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(SessionDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    suspend fun logout(
        accessToken: String,
    ) {
        val path = "/api/mobile/v1/session"
        val response = transport.execute(HttpMethod.Delete, path, null, accessToken)

        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        try {
            val envelope = json.decodeFromString(
                ApiEnvelope.serializer(LogoutDto.serializer()),
                response.body,
            )
            // The mapped logout value is computed and discarded, so the call succeeds only when
            // the envelope decodes and maps without error.
            envelope.toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    // Loads the signed-in creator with the same exact-200 and envelope rules as the other session
    // calls.
    suspend fun me(
        accessToken: String,
    ): Creator {
        val path = "/api/mobile/v1/me"
        val response = transport.execute(HttpMethod.Get, path, null, accessToken)

        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(CreatorDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    suspend fun terms(
        accessToken: String,
    ): Terms {
        val path = "/api/mobile/v1/terms/current"
        val response = transport.execute(HttpMethod.Get, path, null, accessToken)

        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(TermsDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    suspend fun acceptTerms(
        accessToken: String,
        version: String,
    ): Terms {
        val path = "/api/mobile/v1/terms/accept"
        // accepted is always true; the version names the terms being accepted. The reply is the
        // Terms state after acceptance.
        val body = json.encodeToString(
            TermsAcceptanceRequestDto(
                version = version,
                accepted = true,
            ),
        )

        val response = transport.execute(HttpMethod.Post, path, body, accessToken)

        if (response.status != 200) {
            throw ApiFailure(response.toAppError(json))
        }

        return try {
            json.decodeFromString(
                ApiEnvelope.serializer(TermsDto.serializer()),
                response.body,
            ).toDomain { dto -> dto.toDomain() }.data
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull()),
            )
        }
    }

    // Uses the generic request helper, which derives the envelope serializer from the DashboardDto
    // type named in the mapper.
    suspend fun dashboard(accessToken: String): Dashboard =
        request(
            method = HttpMethod.Get,
            path = "/api/mobile/v1/dashboard",
            body = null,
            accessToken = accessToken,
            successStatus = 200,
            mapper = { dto: DashboardDto -> dto.toDomain() },
        )

    suspend fun rankings(
        accessToken: String,
        query: RankingQuery,
    ): RankingResult {
        // A null currency adds nothing to the query. A value is URL-encoded, so "EUR" becomes
        // "&currency=EUR".
        val currency = query.currency?.let { "&currency=${it.encodeURLParameter()}" }.orEmpty()
        // kind and period are interpolated through their wire values without URL encoding; only
        // the currency is encoded.
        return request(
            method = HttpMethod.Get,
            path = "/api/mobile/v1/dashboard/rankings?kind=${query.kind.wire}&period=${query.period.wire}$currency",
            body = null,
            accessToken = accessToken,
            successStatus = 200,
            mapper = { dto: RankingsDto -> dto.toDomain() },
        )
    }

    private suspend inline fun <reified Wire, Result> request(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        successStatus: Int,
        noinline mapper: (Wire) -> Result,
    ): Result {
        val response = transport.execute(method, path, body, accessToken)
        if (response.status != successStatus) throw ApiFailure(response.toAppError(json))
        return try {
            // The serializer for Wire is looked up in the Json's serializers module at run time. A
            // type without a serializer therefore fails inside this try and surfaces as
            // Unexpected.
            json.decodeFromString(ApiEnvelope.serializer(json.serializersModule.serializer<Wire>()), response.body)
                .toDomain(mapper)
                .data
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    // The companion helpers return CompanionResult instead of throwing; GET sends no body.
    internal suspend fun <T> companionGet(path: String, accessToken: String, decode: (String) -> T): CompanionResult<T> =
        companionRequest(HttpMethod.Get, path, null, accessToken, decode)

    internal suspend fun <T> companionPost(path: String, body: String, accessToken: String, decode: (String) -> T): CompanionResult<T> =
        companionRequest(HttpMethod.Post, path, body, accessToken, decode)

    // Finance shortcuts that fill in the method and keep the FinanceResult wrapping of
    // financeRequest.
    private suspend fun <T> financeGet(path: String, accessToken: String, decode: (String) -> T): FinanceResult<T> =
        financeRequest(HttpMethod.Get, path, null, accessToken, decode)

    private suspend fun <T> financePost(
        path: String,
        body: String,
        accessToken: String,
        decode: (String) -> T,
        headers: Map<String, String> = emptyMap(),
    ): FinanceResult<T> = financeRequest(HttpMethod.Post, path, body, accessToken, decode, headers)

    // Works like growthRequest, but first singles out a 409 whose body has error.code equal to
    // idempotency_conflict and turns it into a Conflict with a fixed message. The request id is an
    // empty string when the header is absent or malformed.
    private suspend fun <T : Any> intakeRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decode: (String) -> T,
        headers: Map<String, String>,
    ): T {
        val response = transport.execute(method, path, body, accessToken, headers)
        // The literal error code is asserted, never inferred from the status alone.
        if (response.status == 409 && runCatching {
                val error = (json.parseToJsonElement(response.body) as JsonObject)["error"] as JsonObject
                (error["code"] as? JsonPrimitive)?.content == "idempotency_conflict"
            }.getOrDefault(false)
        ) throw ApiFailure(
            AppError.Conflict(
                "Submission identity was already used with different details.",
                response.validResponseRequestIdOrNull().orEmpty(),
            )
        )
        // Any 2xx counts as success here, rather than one exact status.
        if (response.status !in 200..299) throw ApiFailure(response.toAppError(json))
        return try {
            decode(response.body)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Exception) {
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    // Fixes the method to GET, with no body and no extra headers.
    internal suspend fun <T> growthGet(path: String, accessToken: String, decoder: (String) -> T): T = growthRequest(HttpMethod.Get, path, null, accessToken, decoder)

    // Growth responses are not enveloped; decode failures on a 2xx are
    // reported as Unexpected, other failures map by HTTP status.
    internal suspend fun <T> growthRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decoder: (String) -> T,
        headers: Map<String, String> = emptyMap(),
    ): T {
        val response = transport.execute(method, path, body, accessToken, headers)
        if (response.status !in 200..299) throw ApiFailure(response.toAppError(json))
        return try {
            decoder(response.body)
        } catch (exception: CancellationException) {
            throw exception
        } catch (exception: Throwable) {
            // Throwable is caught here, so even an Error raised inside the decoder becomes
            // ApiFailure with Unexpected.
            throw ApiFailure(AppError.Unexpected(response.validResponseRequestIdOrNull()))
        }
    }

    // Runs a body-less call whose reply content is ignored. Any 2xx is Success(Unit), and another
    // status maps through toCompanionFailure. Any other throwable, such as a failure inside the
    // transport, is reported as Network.
    internal suspend fun companionUnit(
        method: HttpMethod,
        path: String,
        accessToken: String
    ): CompanionResult<Unit> = try {
        val response = transport.execute(method, path, body = null, accessToken)
        when (response.status) {
            in 200..299 -> CompanionResult.Success(Unit)
            else -> CompanionResult.Failure(response.toAppError(json).toCompanionFailure())
        }
    } catch (cause: CancellationException) {
        throw cause
    } catch (failure: ApiFailure) {
        CompanionResult.Failure(failure.error.toCompanionFailure())
    } catch (throwable: Throwable) {
        CompanionResult.Failure(CompanionFailure.Network)
    }

    // Unlike companionUnit, an exception other than ApiFailure, whether thrown by the transport or
    // by decode, is reported as Unexpected rather than Network.
    internal suspend fun <T> companionRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decode: (String) -> T,
        headers: Map<String, String> = emptyMap()
    ): CompanionResult<T> = try {
        val response = transport.execute(method, path, body, accessToken, headers)
        when (response.status) {
            in 200..299 -> CompanionResult.Success(decode(response.body))
            else -> CompanionResult.Failure(response.toAppError(json).toCompanionFailure())
        }
    } catch (cause: CancellationException) {
        throw cause
    } catch (failure: ApiFailure) {
        CompanionResult.Failure(failure.error.toCompanionFailure())
    } catch (_: Throwable) {
        CompanionResult.Failure(CompanionFailure.Unexpected)
    }

    // Non-2xx statuses keep the full AppError parsed from the response. Any other exception from
    // decode or the transport becomes Unexpected with no request id attached.
    private suspend fun <T> financeRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decode: (String) -> T,
        headers: Map<String, String> = emptyMap()
    ): FinanceResult<T> = try {
        val response = transport.execute(method, path, body, accessToken, headers)
        when (response.status) {
            in 200..299 -> FinanceResult.Success(decode(response.body))
            else -> FinanceResult.Failure(response.toAppError(json))
        }
    } catch (cause: CancellationException) {
        throw cause
    } catch (failure: ApiFailure) {
        FinanceResult.Failure(failure.error)
    } catch (_: Throwable) {
        FinanceResult.Failure(AppError.Unexpected())
    }

    // Every caller gets the draft workspace decoded from a 2xx body. A decode failure becomes
    // ApiFailure with Unexpected, carrying the checked request id.
    private suspend fun distributionRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        headers: Map<String, String> = emptyMap()
    ): DistributionDraft {
        val response = transport.execute(method, path, body, accessToken, headers)
        if (response.status !in 200..299) throw ApiFailure(response.toAppError(json))
        return try {
            DistributionJson.decodeDraftWorkspace(response.body)
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Throwable) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull())
            )
        }
    }

    /**
     * Same transport and error handling as [distributionRequest], but the 2xx body is
     * decoded by the caller-supplied [decode].
     */
    private suspend fun <T> distributionValueRequest(
        method: HttpMethod,
        path: String,
        body: String?,
        accessToken: String,
        decode: (String) -> T,
        headers: Map<String, String> = emptyMap()
    ): T {
        val response = transport.execute(method, path, body, accessToken, headers)
        if (response.status !in 200..299) throw ApiFailure(response.toAppError(json))
        return try {
            decode(response.body)
        } catch (cause: CancellationException) {
            throw cause
        } catch (throwable: Throwable) {
            throw ApiFailure(
                AppError.Unexpected(response.validResponseRequestIdOrNull())
            )
        }
    }
}

// Fails with the server's error when the status differs, and with an unexpected error when the envelope can't be read.
private fun <T, R> RawResponse.decode(
    json: Json,
    serializer: KSerializer<T>,
    expectedStatus: Int = 200,
    map: (T) -> R,
): R {
    if (status != expectedStatus) {
        throw ApiFailure(toAppError(json))
    }
    return try {
        // The envelope serializer wraps the given element serializer, and map then converts the
        // element. A require that fails inside map is caught below and becomes Unexpected.
        json.decodeFromString(ApiEnvelope.serializer(serializer), body).toDomain(map).data
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        throw ApiFailure(AppError.Unexpected(validResponseRequestIdOrNull()))
    }
}
