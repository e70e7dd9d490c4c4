/*
 * Tests the library's paging rules at two levels. The first is the `LibraryState` reducer, where
 * each `reduce` call returns a new state and sometimes a request to fetch a page. The second is
 * `CompanionRepository`, which passes the snapshot token from page 1 into later page fetches. The
 * reducer tests chain `reduce` calls, starting from a fresh state. The repository test uses a fake
 * API that records the snapshot argument of each call in the order the calls arrive.
 */
package com.garrimex.mobile.feature.companion

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.time.Instant

class LibraryPagingTest {
    /**
     * Builds page metadata with a page size of 25 and a snapshot token of "snap-" plus the page
     * number, so page 1 carries "snap-1"; the repository test expects that token to come back on
     * page 2.
     */
    private fun meta(page: Int, hasNext: Boolean) =
        PageMeta(page, 25, 3, hasNext, "newest", "snap-$page", "2030-01-01T00:00:00Z")

    @Test
    fun pageRequestsBelowOneOrWhileLoadingAreIgnored() {
        // Opening the library gives a state that is waiting for page 1, and a page request made in
        // that state yields no request.
        val loading = LibraryState().reduce(LibraryEvent.Open).state
        assertNull(loading.reduce(LibraryEvent.PageRequested(2)).request)
        // Page 0 falls below the first page, so even an idle state issues nothing for it.
        assertNull(LibraryState().reduce(LibraryEvent.PageRequested(0)).request)
    }

    @Test
    fun aCompletedPageIsKeptOnlyForTheMatchingRequest() {
        val opened = LibraryState().reduce(LibraryEvent.Open)
        val request = opened.request!!
        val page = CatalogPage(emptyList(), meta(1, true))
        // The completion names a request id one higher than the one that was issued, so the
        // reducer treats it as stale and stores no page.
        val stale = opened.state.reduce(LibraryEvent.Completed(request.copy(id = request.id + 1), page)).state
        assertNull(stale.current.page)
        val done = opened.state.reduce(LibraryEvent.Completed(request, page)).state
        assertEquals(page, done.current.page)
        // Once the matching page 1 is stored with hasNext true, requesting page 2 produces a
        // request for page 2.
        assertEquals(2, done.reduce(LibraryEvent.PageRequested(2)).request?.page)
    }

    @Test
    fun laterPagesReuseThePageOneSnapshotAndNeedPageOneFirst() = runBlocking {
        val snapshots = mutableListOf<String?>()
        // The clock is fixed so the repository behaves the same on every run.
        val repository = CompanionRepository(FakeCatalogApi(snapshots), now = { Instant.parse("2026-01-01T00:00:00Z") })
        // Asking for page 2 before any page 1 exists fails with IllegalStateException; the
        // recorded list below holds only two entries, so that failed call made no API call.
        val failure = runCatching { repository.catalog(2, null) }.exceptionOrNull()
        assertTrue(failure is IllegalStateException)
        repository.catalog(1, null)
        repository.catalog(2, null)
        // Page 1 goes out with no snapshot, and page 2 reuses "snap-1", the token returned with
        // page 1.
        assertEquals(listOf(null, "snap-1"), snapshots)
    }

    /**
     * Only `catalog` is implemented, and it reports hasNext while the page is below 3; every other
     * member throws through `error`, so an unexpected call fails the test.
     */
    private inner class FakeCatalogApi(private val snapshots: MutableList<String?>) : CompanionApi {
        override suspend fun catalog(page: Int, pageSize: Int, status: ReleaseStatus?, snapshot: String?): CompanionResult<CatalogPage> {
            snapshots += snapshot
            return CompanionResult.Success(CatalogPage(emptyList(), meta(page, page < 3)))
        }
        override suspend fun release(id: String): CompanionResult<ReleaseDetail> = error("not used")
        override suspend fun track(releaseId: String, trackId: String): CompanionResult<TrackDetail> = error("not used")
        override suspend fun notifications(page: Int, pageSize: Int, unread: Boolean, snapshot: String?): CompanionResult<NotificationPage> = error("not used")
        override suspend fun markRead(id: String): CompanionResult<Unit> = error("not used")
        override suspend fun preferences(): CompanionResult<NotificationPreferences> = error("not used")
        override suspend fun profile(): CompanionResult<Profile> = error("not used")
        override suspend fun sessions(): CompanionResult<List<TrustedDevice>> = error("not used")
        override suspend fun revokeSession(id: String): CompanionResult<Unit> = error("not used")
        override suspend fun search(query: String, types: Set<SearchType>, page: Int, pageSize: Int, snapshot: String?): CompanionResult<SearchPage> = error("not used")
        override suspend fun resolveDeepLink(path: String): CompanionResult<DeepLinkResolution> = error("not used")
    }
}
