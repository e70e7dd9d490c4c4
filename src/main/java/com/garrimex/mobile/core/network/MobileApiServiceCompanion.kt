/*
 * Each call turns its arguments into a request path and query string, then hands that path, the
 * fixed token and a decoder from CompanionJson or TakedownJson to one of the service's helpers:
 * companionGet, companionRequest, companionUnit or companionPost. Free text, ids and snapshot
 * cursors are percent-encoded. Enum filters go in as wire values or lowercased names. Only
 * updateProfile with an avatar skips those helpers: it calls the transport directly and maps the
 * HTTP status and ApiFailure to a CompanionResult itself. The class holds no state beyond its two
 * constructor values, so calls need no particular order.
 */
package com.garrimex.mobile.core.network

import com.garrimex.mobile.feature.companion.CatalogPage
import com.garrimex.mobile.feature.companion.ContactUpdateRequest
import com.garrimex.mobile.feature.companion.DeepLinkResolution
import com.garrimex.mobile.feature.companion.LibraryQuery
import com.garrimex.mobile.feature.companion.NotificationPage
import com.garrimex.mobile.feature.companion.NotificationPreferences
import com.garrimex.mobile.feature.companion.NotificationReadAllRequest
import com.garrimex.mobile.feature.companion.PasswordChangeOutcome
import com.garrimex.mobile.feature.companion.PasswordChangeRequest
import com.garrimex.mobile.feature.companion.CompanionApi
import com.garrimex.mobile.feature.companion.CompanionJson
import com.garrimex.mobile.feature.companion.CompanionResult
import com.garrimex.mobile.feature.companion.PreferencesUpdateRequest
import com.garrimex.mobile.feature.companion.Profile
import com.garrimex.mobile.feature.companion.ProfileUpdateRequest
import com.garrimex.mobile.feature.companion.ReleaseDetail
import com.garrimex.mobile.feature.companion.ReleaseStatus
import com.garrimex.mobile.feature.companion.SearchPage
import com.garrimex.mobile.feature.companion.SearchType
import com.garrimex.mobile.feature.companion.TakedownCandidate
import com.garrimex.mobile.feature.companion.TakedownCommand
import com.garrimex.mobile.feature.companion.TakedownHistoryItem
import com.garrimex.mobile.feature.companion.TakedownJson
import com.garrimex.mobile.feature.companion.TakedownPage
import com.garrimex.mobile.feature.companion.TeamAccess
import com.garrimex.mobile.feature.companion.TrackDetail
import com.garrimex.mobile.feature.companion.TrustedDevice

import io.ktor.http.HttpMethod
import io.ktor.http.encodeURLParameter

import java.util.concurrent.CancellationException

/**
 * Adapts MobileApiService to CompanionApi with one fixed access token for every call. Ids are
 * URL-encoded before they go into a path segment, so a slash in an id cannot add a segment.
 */
internal class MobileApiServiceCompanion(
    private val service: MobileApiService,
    private val accessToken: String,
) : CompanionApi {
    /**
     * Platform ids are sorted, and statuses are sorted by wire value, so the same filter set
     * always yields the same URL whatever the set's iteration order. The brackets are pre-encoded
     * as %5B%5D, so ids {"b","a"} become &platform_ids%5B%5D=a&platform_ids%5B%5D=b. The search
     * text is encoded, but category.wire is inserted as it stands. The snapshot parameter appears
     * only when a cursor is given.
     */
    override suspend fun library(query: LibraryQuery, page: Int, pageSize: Int, snapshot: String?): CompanionResult<CatalogPage> = service.companionGet("/api/mobile/v1/release-library?category=${query.category.wire}&q=${query.search.encodeURLParameter()}&page=$page&page_size=$pageSize${query.platformIds.sorted().joinToString("") { "&platform_ids%5B%5D=${it.encodeURLParameter()}" }}${query.statuses.sortedBy { status -> status.wire }.joinToString("") { status -> "&statuses%5B%5D=${status.wire}" }}${snapshot?.let { "&snapshot=${it.encodeURLParameter()}" }.orEmpty()}", accessToken, CompanionJson::decodeLibraryPage)
    override suspend fun libraryRelease(id: String): CompanionResult<ReleaseDetail> = service.companionGet("/api/mobile/v1/release-library/${id.encodeURLParameter()}", accessToken, CompanionJson::decodeLibraryRelease)
    /**
     * The page size is fixed at 25 here, unlike the catalog and library calls. release_public_id
     * narrows the candidates only when target is non-null.
     */
    override suspend fun takedownCandidates(query: String, page: Int, target: String?): CompanionResult<TakedownPage<TakedownCandidate>> = service.companionGet("/api/mobile/v1/release-takedown-candidates?q=${query.encodeURLParameter()}&page=$page&page_size=25${target?.let { "&release_public_id=${it.encodeURLParameter()}" }.orEmpty()}", accessToken, TakedownJson::candidates)
    /**
     * History uses the same fixed page size of 25 as takedownCandidates.
     */
    override suspend fun takedownHistory(page: Int): CompanionResult<TakedownPage<TakedownHistoryItem>> = service.companionGet("/api/mobile/v1/release-takedown-submissions?page=$page&page_size=25", accessToken, TakedownJson::history)
    /**
     * command.key travels in the Idempotency-Key header, so sending the same command again repeats
     * the same key. The body comes from TakedownJson.body(command), and only the release id goes
     * into the path.
     */
    override suspend fun submitTakedown(command: TakedownCommand): CompanionResult<TakedownHistoryItem> = service.companionRequest(HttpMethod.Post, "/api/mobile/v1/releases/${command.releaseId.encodeURLParameter()}/takedown-submissions", TakedownJson.body(command), accessToken, TakedownJson::item, mapOf("Idempotency-Key" to command.key))
    /**
     * Cancelling is a PATCH with no body, and the updated submission is decoded with the same item
     * decoder that submitTakedown uses.
     */
    override suspend fun cancelTakedown(id: String): CompanionResult<TakedownHistoryItem> = service.companionRequest(HttpMethod.Patch, "/api/mobile/v1/release-takedown-submissions/${id.encodeURLParameter()}/cancel", null, accessToken, TakedownJson::item)
    override suspend fun libraryTrack(releaseId: String, trackId: String): CompanionResult<TrackDetail> = service.companionGet("/api/mobile/v1/release-library/${releaseId.encodeURLParameter()}/tracks/${trackId.encodeURLParameter()}", accessToken, CompanionJson::decodeLibraryTrack)
    /**
     * The status filter is the enum constant's name lowercased, not a wire value as in library. A
     * null status omits the parameter entirely.
     */
    override suspend fun catalog(page: Int, pageSize: Int, status: ReleaseStatus?, snapshot: String?): CompanionResult<CatalogPage> = service.companionGet("/api/mobile/v1/catalog?page=$page&page_size=$pageSize${status?.let { "&status=${it.name.lowercase()}" }.orEmpty()}${snapshot?.let { "&snapshot=${it.encodeURLParameter()}" }.orEmpty()}", accessToken, CompanionJson::decodeCatalog)
    override suspend fun release(id: String): CompanionResult<ReleaseDetail> = service.companionGet("/api/mobile/v1/releases/${id.encodeURLParameter()}", accessToken, CompanionJson::decodeRelease)
    override suspend fun track(releaseId: String, trackId: String): CompanionResult<TrackDetail> = service.companionGet("/api/mobile/v1/releases/${releaseId.encodeURLParameter()}/tracks/${trackId.encodeURLParameter()}", accessToken, CompanionJson::decodeTrack)

    override suspend fun search(
        query: String,
        types: Set<SearchType>,
        page: Int,
        pageSize: Int,
        snapshot: String?,
    ): CompanionResult<SearchPage> {
        // Types are lowercased enum names joined with commas into a single parameter and are not
        // sorted. An empty set still sends "types=" with no value.
        val path = "/api/mobile/v1/search?q=${query.encodeURLParameter()}&types=${
            types.joinToString(",") { it.name.lowercase() }
        }&page=$page&page_size=$pageSize${snapshot?.let { "&snapshot=${it.encodeURLParameter()}" }.orEmpty()}"
        // A lambda is used instead of a method reference because decodeSearch also needs the
        // service's allowedPublicHosts.
        return service.companionGet(path, accessToken) { CompanionJson.decodeSearch(it, allowedHosts = service.allowedPublicHosts) }
    }

    override suspend fun notifications(page: Int, pageSize: Int, unread: Boolean, snapshot: String?): CompanionResult<NotificationPage> {
        // The unread flag picks one of two fixed filter values, so this path never sends a
        // category or window.
        val filter = if (unread) "unread" else "all"
        return service.companionGet("/api/mobile/v1/notifications?page=$page&page_size=$pageSize&filter=$filter${snapshot?.let { "&snapshot=${it.encodeURLParameter()}" }.orEmpty()}", accessToken, CompanionJson::decodeNotifications)
    }

    /**
     * companionUnit yields CompanionResult<Unit>, so the response body is not decoded.
     */
    override suspend fun markRead(id: String): CompanionResult<Unit> = service.companionUnit(HttpMethod.Post, "/api/mobile/v1/notifications/${id.encodeURLParameter()}/read", accessToken)

    // Purpose: read one page of notifications of a category within a 90-day
    // window through the shared companionGet path.
    // Inputs: page/page size, category wire value, snapshot cursor.
    override suspend fun inbox(page: Int, pageSize: Int, category: String, snapshot: String?): CompanionResult<NotificationPage> =
        service.companionGet(
            "/api/mobile/v1/notifications?page=$page&page_size=$pageSize&filter=all&category=${category.encodeURLParameter()}&window_days=90${snapshot?.let { "&snapshot=${it.encodeURLParameter()}" }.orEmpty()}",
            accessToken,
            CompanionJson::decodeInbox,
        )

    // Purpose: mark all notifications read, optionally limited to window_days.
    override suspend fun markAllNotificationsRead(windowDays: Int?): CompanionResult<Unit> =
        service.companionUnit(HttpMethod.Post, "/api/mobile/v1/notifications/read-all${windowDays?.let { "?window_days=$it" }.orEmpty()}", accessToken)

    // Purpose: mark inbox rows read without a request body; the filter is sent
    // in the query.
    // Inputs: filter request (window days; with a snapshot also category,
    // page size and the "all" filter).
    override suspend fun markInboxRead(request: NotificationReadAllRequest): CompanionResult<Unit> {
        // The window and snapshot parts are independent. Category, page size and filter=all are
        // sent only together with a snapshot. For example, windowDays 90 with no snapshot gives
        // "?window_days=90", and with both null the string is empty and no "?" is added.
        val query = listOfNotNull(
            request.windowDays?.let { "window_days=$it" },
            request.snapshot?.let {
                "snapshot=${it.encodeURLParameter()}&category=${request.category.encodeURLParameter()}&page_size=${request.pageSize}&filter=all"
            },
        ).joinToString("&").let { if (it.isEmpty()) "" else "?$it" }
        // The request is a POST with no body, since the whole filter is in the query string.
        return service.companionUnit(
            HttpMethod.Post,
            "/api/mobile/v1/notifications/read-all$query",
            accessToken,
        )
    }

    override suspend fun profile(): CompanionResult<Profile> = service.companionGet("/api/mobile/v1/account/profile", accessToken, CompanionJson::decodeProfile)

    override suspend fun teamAccess(): CompanionResult<TeamAccess> = service.companionGet("/api/mobile/v1/account/team-access", accessToken, CompanionJson::decodeTeamAccess)

    override suspend fun updateProfile(request: ProfileUpdateRequest): CompanionResult<Profile> {
        // With an avatar present, the text fields go along with the image upload, and only the
        // non-null fields are included. The return inside let ends the function here, so the JSON
        // PATCH below is sent only when there is no avatar.
        request.avatar?.let { avatar ->
            val fields = buildList {
                request.displayName?.let { add("display_name" to it) }
                request.nameMm?.let { add("name_mm" to it) }
                request.biography?.let { add("biography" to it) }
                request.biographyMm?.let { add("biography_mm" to it) }
                // A non-empty list repeats the genre_ids[] key once per id, in the list's order.
                request.genreIds?.let { genreIds ->
                    // An empty entry clears the genres on the server.
                    if (genreIds.isEmpty()) add("genre_ids[]" to "") else genreIds.forEach { add("genre_ids[]" to it) }
                }
            }
            // CancellationException is caught first and rethrown, so coroutine cancellation is not
            // turned into a Failure. ApiFailure is mapped through its error, and any other
            // exception propagates to the caller.
            return try {
                val response = service.transport.uploadProfileAvatar(fields, avatar.bytes, avatar.contentType, accessToken)
                // A status outside 200..299 is parsed with the service's json into an app error,
                // then converted to a companion failure. A success body is decoded with
                // decodeProfile, whereas the PATCH path uses decodeUpdatedProfile.
                if (response.status !in 200..299) return CompanionResult.Failure(response.toAppError(service.json).toCompanionFailure())
                CompanionResult.Success(CompanionJson.decodeProfile(response.body))
            } catch (error: CancellationException) { throw error } catch (error: ApiFailure) { CompanionResult.Failure(error.error.toCompanionFailure()) }
        }
        // Without an avatar, every change is sent as one JSON PATCH built by encodeProfileUpdate.
        return service.companionRequest(HttpMethod.Patch, "/api/mobile/v1/account/profile", CompanionJson.encodeProfileUpdate(request), accessToken, CompanionJson::decodeUpdatedProfile)
    }

    override suspend fun preferences(): CompanionResult<NotificationPreferences> = service.companionGet("/api/mobile/v1/account/notification-preferences", accessToken, CompanionJson::decodePreferences)

    /**
     * The preferences update follows the same shape as the profile PATCH: an encoded JSON body in,
     * and a dedicated updated-response decoder out.
     */
    override suspend fun updatePreferences(request: PreferencesUpdateRequest): CompanionResult<NotificationPreferences> = service.companionRequest(HttpMethod.Patch, "/api/mobile/v1/account/notification-preferences", CompanionJson.encodePreferencesUpdate(request), accessToken, CompanionJson::decodeUpdatedPreferences)

    /**
     * Delegates to the CompanionApi default; this class adds nothing for password changes.
     */
    override suspend fun changePassword(request: PasswordChangeRequest): CompanionResult<PasswordChangeOutcome> = super.changePassword(request)

    /**
     * Contact changes return the whole Profile, decoded with the same decoder as the profile
     * PATCH.
     */
    override suspend fun updateContact(request: ContactUpdateRequest): CompanionResult<Profile> = service.companionRequest(HttpMethod.Patch, "/api/mobile/v1/account/contact", CompanionJson.encodeContactUpdate(request), accessToken, CompanionJson::decodeUpdatedProfile)

    override suspend fun sessions(): CompanionResult<List<TrustedDevice>> = service.companionGet("/api/mobile/v1/security/sessions", accessToken, CompanionJson::decodeSessions)

    /**
     * The session id is encoded as a single path segment, and a successful DELETE yields Unit.
     */
    override suspend fun revokeSession(id: String): CompanionResult<Unit> = service.companionUnit(HttpMethod.Delete, "/api/mobile/v1/security/sessions/${id.encodeURLParameter()}", accessToken)

    /**
     * The path goes in the JSON body's url field through quoteJson rather than into the URL, so it
     * is not percent-encoded here.
     */
    override suspend fun resolveDeepLink(path: String): CompanionResult<DeepLinkResolution> = service.companionPost("/api/mobile/v1/deep-links/resolve", """{"url":${quoteJson(path)}}""", accessToken, CompanionJson::decodeDeepLink)
}
