/*
 * Wraps a CompanionApi so that catalog, library, search, notification, inbox, takedown and account
 * calls either return a plain value or throw CompanionException. Paged lists stay consistent
 * across pages: a page-1 success records the server's snapshot in one of five maps, keyed by
 * request, and later pages send that snapshot back until it expires. Callers must load page 1 of a
 * request before any later page. resetSession and invalidateLibrary drop recorded snapshots, so
 * the next request has to start again from page 1.
 */
package com.garrimex.mobile.feature.companion

import kotlin.time.Clock
import kotlin.time.Instant

/**
 * now can be injected so snapshot expiry is checked against a controlled clock; by default it is
 * the system clock.
 */
class CompanionRepository(
    private val api: CompanionApi,
    private val now: () -> Instant = { Clock.System.now() },
) {
    // value is the page's asOf marker, which is sent back with later pages; expiresAt is the point
    // after which snapshotFor refuses it.
    private data class Snapshot(
        val value: String,
        val expiresAt: Instant,
    )

    // Request keys hold every parameter except the page number, so all pages of one filter share
    // the snapshot stored from its page 1. Data-class equality sends equal filters to the same
    // entry.
    private data class NotificationRequest(
        val unread: Boolean,
    )

    private data class CatalogRequest(
        val status: ReleaseStatus?,
    )

    private data class SearchRequest(
        val query: String,
        val types: Set<SearchType>,
    )

    // There is one map per paged endpoint; inbox entries are keyed by the raw category string.
    private val catalogSnapshots = mutableMapOf<CatalogRequest, Snapshot>()
    private val librarySnapshots = mutableMapOf<LibraryQuery, Snapshot>()
    private val searchSnapshots = mutableMapOf<SearchRequest, Snapshot>()
    private val notificationSnapshots = mutableMapOf<NotificationRequest, Snapshot>()
    private val inboxSnapshots = mutableMapOf<String, Snapshot>()

    @Throws(CompanionException::class)
    suspend fun catalog(page: Int, status: ReleaseStatus?): CatalogPage {
        val key = CatalogRequest(status)
        /**
         * For page 1, snapshotFor returns null without reading the map, so a first load never
         * fails on a missing or stale snapshot.
         */
        val result = api.catalog(page, PAGE_SIZE, status, snapshotFor(page, catalogSnapshots[key]))
        /**
         * Only a page-1 success overwrites the entry. For example, loading page 1 and then page 2
         * with status null sends page 1's asOf with page 2 and leaves the entry unchanged.
         */
        return when (result) {
            is CompanionResult.Success -> result.value.also { if (page == 1) catalogSnapshots[key] = snapshot(it.page) }
            is CompanionResult.Failure -> throw asException(result.failure)
        }
    }

    suspend fun library(query: LibraryQuery, page: Int): CatalogPage {
        // The normalized query is both the map key and what the server receives, so queries that
        // normalize equal share one snapshot.
        val normalized = query.normalized()
        val parsed = orThrow(
            api.library(
                query = normalized,
                page = page,
                pageSize = PAGE_SIZE,
                snapshot = snapshotFor(page, librarySnapshots[normalized]),
            ),
        )
        return parsed.also { if (page == 1) librarySnapshots[normalized] = snapshot(it.page) }
    }

    suspend fun release(id: String): ReleaseDetail = orThrow(api.libraryRelease(id))

    suspend fun track(releaseId: String, trackId: String): TrackDetail = orThrow(api.libraryTrack(releaseId, trackId))

    // Takedown calls skip the snapshot maps and pass their page straight through.
    suspend fun takedownCandidates(query: String, page: Int, target: String?): TakedownPage<TakedownCandidate> =
        orThrow(api.takedownCandidates(query, page, target))

    suspend fun takedownHistory(page: Int): TakedownPage<TakedownHistoryItem> =
        orThrow(api.takedownHistory(page))

    suspend fun submitTakedown(command: TakedownCommand): TakedownHistoryItem =
        orThrow(api.submitTakedown(command))

    suspend fun cancelTakedown(id: String): TakedownHistoryItem =
        orThrow(api.cancelTakedown(id))

    // Clears only library snapshots, so a later library page throws until page 1 is loaded again.
    fun invalidateLibrary() {
        librarySnapshots.clear()
    }

    suspend fun search(query: String, types: Set<SearchType>, page: Int): SearchPage {
        // Trimming makes " rock " and "rock" share one key, and the server sees the trimmed text.
        val normalizedQuery = query.trim()
        val key = SearchRequest(normalizedQuery, types.toSet())
        val result = api.search(normalizedQuery, key.types, page, PAGE_SIZE, snapshotFor(page, searchSnapshots[key]))
        return when (result) {
            is CompanionResult.Success -> result.value.also { if (page == 1) searchSnapshots[key] = snapshot(it.page) }
            is CompanionResult.Failure -> throw asException(result.failure)
        }
    }

    suspend fun notifications(page: Int, unread: Boolean): NotificationPage {
        val key = NotificationRequest(unread)
        val result = api.notifications(page, PAGE_SIZE, unread, snapshotFor(page, notificationSnapshots[key]))
        return when (result) {
            is CompanionResult.Success -> result.value.also { if (page == 1) notificationSnapshots[key] = snapshot(it.page) }
            is CompanionResult.Failure -> throw asException(result.failure)
        }
    }

    // On Success only readAt is replaced locally, with no refetch; on Failure the notification
    // comes back unchanged and nothing is thrown.
    suspend fun markRead(notification: Notification): Notification =
        when (val result = api.markRead(notification.id)) {
            is CompanionResult.Success -> notification.copy(readAt = "local")
            is CompanionResult.Failure -> notification
        }

    // Returns the raw result, so the caller handles a failure itself.
    suspend fun markReadResult(id: String): CompanionResult<Unit> =
        api.markRead(id)

    suspend fun profile(): Profile = orThrow(api.profile())

    suspend fun teamAccess(): TeamAccess = orThrow(api.teamAccess())

    suspend fun updateProfile(request: ProfileUpdateRequest): Profile =
        orThrow(api.updateProfile(request))

    suspend fun preferences(): NotificationPreferences = orThrow(api.preferences())

    suspend fun updatePreferences(request: PreferencesUpdateRequest): NotificationPreferences =
        orThrow(api.updatePreferences(request))

    suspend fun sessions(): List<TrustedDevice> = orThrow(api.sessions())

    suspend fun revokeSession(id: String) { orThrow(api.revokeSession(id)) }

    suspend fun changePassword(request: PasswordChangeRequest): PasswordChangeOutcome =
        orThrow(api.changePassword(request))

    suspend fun updateContact(request: ContactUpdateRequest): Profile =
        orThrow(api.updateContact(request))

    suspend fun resolveDeepLink(url: String): DeepLinkResolution =
        orThrow(api.resolveDeepLink(url))

    suspend fun notificationUnreadSummary(): Int? {
        // Always fetches a fresh first page of category all, neither reading nor storing a
        // snapshot.
        val page = orThrow(api.inbox(page = 1, pageSize = PAGE_SIZE, category = "all", snapshot = null))
        // Gives the unread count only when a scope is present with a 90-day window and category
        // all; otherwise the result is null.
        return page.allUnreadCount.takeIf { page.scope?.windowDays == 90 && page.scope.category == "all" }
    }

    suspend fun inbox(page: Int, category: String): NotificationPage {
        val result = api.inbox(
            page = page,
            pageSize = PAGE_SIZE,
            category = category,
            snapshot = snapshotFor(page, inboxSnapshots[category]),
        )
        val value = orThrow(result)
        val scope = value.scope
        // Because && binds tighter than ||, this passes when the scope names the requested
        // category, or when the category is all and no scope came back. A failure throws
        // IllegalArgumentException, not CompanionException.
        require(scope?.category == category || category == "all" && scope == null) { "Inbox category unavailable" }
        // A present scope must report a 90-day window; a null scope passes.
        require(scope == null || scope.windowDays == 90) { "Inbox window unavailable" }
        // The snapshot is stored only after both checks pass, so a rejected page 1 keeps any
        // earlier snapshot.
        return value.also { if (page == 1) inboxSnapshots[category] = snapshot(it.page) }
    }

    suspend fun markInboxRead(request: NotificationReadAllRequest) {
        orThrow(api.markInboxRead(request))
    }

    suspend fun markAllNotificationsRead(windowDays: Int?) {
        orThrow(api.markAllNotificationsRead(windowDays))
    }

    // Clears every snapshot map, after which a later page of any request throws
    // IllegalStateException until its page 1 is reloaded.
    fun resetSession() {
        catalogSnapshots.clear()
        librarySnapshots.clear()
        searchSnapshots.clear()
        notificationSnapshots.clear()
        inboxSnapshots.clear()
    }

    // Pages after the first reuse the snapshot recorded when page 1 was loaded.
    private fun snapshotFor(page: Int, snapshot: Snapshot?): String? {
        // Page 0 or a negative page is treated like page 1 here, but callers store a snapshot only
        // when the page equals 1.
        if (page <= 1) return null
        val existing = checkNotNull(snapshot) { "Load page 1 for this request before later pages" }
        // A snapshot expiring exactly at now() is already rejected.
        check(existing.expiresAt > now()) { "Paging snapshot expired; reload page 1" }
        return existing.value
    }

    // Instant.parse throws if snapshotExpiresAt is not an ISO-8601 instant, so a malformed page-1
    // reply fails instead of being cached.
    private fun snapshot(page: PageMeta): Snapshot =
        Snapshot(page.asOf, Instant.parse(page.snapshotExpiresAt))

    // Unwraps a result, throwing its failure as CompanionException.
    private fun <T> orThrow(result: CompanionResult<T>): T = result.orThrow()

    private fun asException(failure: CompanionFailure): CompanionException = failure.asException()

    private companion object {
        // Used by every call here that passes a page size.
        const val PAGE_SIZE = 25
    }
}
