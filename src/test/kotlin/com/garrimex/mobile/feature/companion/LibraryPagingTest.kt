package com.garrimex.mobile.feature.companion

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.time.Instant

class LibraryPagingTest {
    private fun meta(page: Int, hasNext: Boolean) =
        PageMeta(page, 25, 3, hasNext, "newest", "snap-$page", "2030-01-01T00:00:00Z")

    @Test
    fun pageRequestsBelowOneOrWhileLoadingAreIgnored() {
        val loading = LibraryState().reduce(LibraryEvent.Open).state
        assertNull(loading.reduce(LibraryEvent.PageRequested(2)).request)
        assertNull(LibraryState().reduce(LibraryEvent.PageRequested(0)).request)
    }

    @Test
    fun aCompletedPageIsKeptOnlyForTheMatchingRequest() {
        val opened = LibraryState().reduce(LibraryEvent.Open)
        val request = opened.request!!
        val page = CatalogPage(emptyList(), meta(1, true))
        val stale = opened.state.reduce(LibraryEvent.Completed(request.copy(id = request.id + 1), page)).state
        assertNull(stale.current.page)
        val done = opened.state.reduce(LibraryEvent.Completed(request, page)).state
        assertEquals(page, done.current.page)
        assertEquals(2, done.reduce(LibraryEvent.PageRequested(2)).request?.page)
    }

    @Test
    fun laterPagesReuseThePageOneSnapshotAndNeedPageOneFirst() = runBlocking {
        val snapshots = mutableListOf<String?>()
        val repository = Phase1Repository(FakeCatalogApi(snapshots), now = { Instant.parse("2026-01-01T00:00:00Z") })
        val failure = runCatching { repository.catalog(2, null) }.exceptionOrNull()
        assertTrue(failure is IllegalStateException)
        repository.catalog(1, null)
        repository.catalog(2, null)
        assertEquals(listOf(null, "snap-1"), snapshots)
    }

    private inner class FakeCatalogApi(private val snapshots: MutableList<String?>) : Phase1Api {
        override suspend fun catalog(page: Int, pageSize: Int, status: ReleaseStatus?, snapshot: String?): Phase1Result<CatalogPage> {
            snapshots += snapshot
            return Phase1Result.Success(CatalogPage(emptyList(), meta(page, page < 3)))
        }
        override suspend fun release(id: String): Phase1Result<ReleaseDetail> = error("not used")
        override suspend fun track(releaseId: String, trackId: String): Phase1Result<TrackDetail> = error("not used")
        override suspend fun notifications(page: Int, pageSize: Int, unread: Boolean, snapshot: String?): Phase1Result<NotificationPage> = error("not used")
        override suspend fun markRead(id: String): Phase1Result<Unit> = error("not used")
        override suspend fun preferences(): Phase1Result<NotificationPreferences> = error("not used")
        override suspend fun profile(): Phase1Result<Profile> = error("not used")
        override suspend fun sessions(): Phase1Result<List<TrustedDevice>> = error("not used")
        override suspend fun revokeSession(id: String): Phase1Result<Unit> = error("not used")
        override suspend fun search(query: String, types: Set<SearchType>, page: Int, pageSize: Int, snapshot: String?): Phase1Result<SearchPage> = error("not used")
        override suspend fun resolveDeepLink(path: String): Phase1Result<DeepLinkResolution> = error("not used")
    }
}
