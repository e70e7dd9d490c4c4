/*
 * Tests `DistributionComponent`, which loads a draft from `DistributionRepository` and sends
 * mutations tagged with the revision it holds. The component runs on `Dispatchers.Unconfined`, so
 * launched work starts on the calling thread. The fake repository returns without suspending, so
 * each assertion can read `state.value` right after the call. The fake records each track and
 * upload-intent request and returns replies the test can change. Together these show how the
 * component handles Saved, older and Stale replies.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DistributionComponentTest {
    /**
     * A draft for "rel_1" with a chosen revision and title, marked editable.
     */
    private fun draft(revision: Int, title: String = "Title") =
        DistributionDraft("rel_1", revision, "draft", editable = true, setup = ReleaseSetupInput(title = title))

    /**
     * `current` is what `loadDraft` returns, and a test can swap it to simulate the server moving
     * ahead; members the tests do not need throw.
     */
    private class FakeRepository(var current: DistributionDraft) : DistributionRepository {
        // Cancelled is the default reply; each test sets Saved or Stale before it calls
        // `createTrack`.
        var trackReply: DistributionMutationResult = DistributionMutationResult.Cancelled
        val trackRequests = mutableListOf<DistributionTrackRequest>()
        val intentRequests = mutableListOf<DistributionUploadIntentRequest>()

        // When true, `loadDraft` throws, which simulates a reload that fails.
        var failLoad = false

        override suspend fun loadDraft(draftId: String) = if (failLoad) error("offline") else current
        override suspend fun createTrack(request: DistributionTrackRequest): DistributionMutationResult {
            trackRequests += request
            return trackReply
        }
        override suspend fun createUploadIntent(request: DistributionUploadIntentRequest): DistributionResult<DistributionUploadIntent> {
            intentRequests += request
            // The intent echoes the request's purpose; its other fields are fixed values.
            return DistributionResult.Success(DistributionUploadIntent("upl_1", request.purpose, "2026-12-16T10:00:00Z", "https://upload.example/put", emptyMap()))
        }
        override suspend fun listRelatedReleases(page: Int, pageSize: Int) = error("unused")
        override suspend fun saveSetup(draftId: String, input: ReleaseSetupInput, revision: Int) = error("unused")
        override suspend fun listDestinations() = error("unused")
        override suspend fun saveDestinations(request: DestinationSaveRequest) = error("unused")
        override suspend fun updateTrack(request: DistributionTrackRequest) = error("unused")
        override suspend fun deleteTrack(draftId: String, trackId: String, revision: Int, idempotencyKey: String) = error("unused")
        override suspend fun searchCollaborators(draftId: String, query: String) = error("unused")
        override suspend fun saveRights(draftId: String, trackId: String, request: RightsSaveRequest) = error("unused")
        override suspend fun finalizeUpload(draftId: String, uploadId: String, revision: Int) = error("unused")
        override suspend fun loadReview(draftId: String) = error("unused")
        override suspend fun submitForReview(draftId: String, revision: Int, idempotencyKey: String) = error("unused")
        override suspend fun listTakedowns(page: Int, pageSize: Int) = error("unused")
        override suspend fun createTakedown(request: DistributionTakedownRequest) = error("unused")
    }

    private fun loaded(repository: FakeRepository) =
        DistributionComponent(CoroutineScope(Dispatchers.Unconfined), repository, "rel_1").also { it.load() }

    @Test
    fun aTrackIsCreatedAgainstTheHeldRevision() {
        val repository = FakeRepository(draft(7))
        repository.trackReply = DistributionMutationResult.Saved(draft(8))
        val component = loaded(repository)
        component.createTrack()
        // The request carries revision 7 from the loaded draft, not the 8 that comes back.
        assertEquals(7, repository.trackRequests.single().revision)
        // The expected key for this first create combines "create-track", the draft id and 1.
        assertEquals("create-track-rel_1-1", repository.trackRequests.single().idempotencyKey)
        // The Saved draft with revision 8 replaces the held draft.
        assertEquals(8, component.state.value.draft!!.revision)
    }

    @Test
    fun anOlderServerDraftIsNotAccepted() {
        val repository = FakeRepository(draft(7))
        // The server replies with revision 6, which is older than the held 7.
        repository.trackReply = DistributionMutationResult.Saved(draft(6, title = "Old"))
        val component = loaded(repository)
        component.createTrack()
        // The older draft is refused, so revision 7 stays and an error is set under the "base"
        // key.
        assertEquals(7, component.state.value.draft!!.revision)
        assertTrue(component.state.value.fieldErrors.containsKey("base"))
    }

    @Test
    fun aStaleReplyMarksTheRevisionAndReloads() {
        val repository = FakeRepository(draft(7))
        val component = loaded(repository)
        // A Stale(9) reply while the server already holds revision 9 makes the component mark the
        // conflict and reload.
        repository.trackReply = DistributionMutationResult.Stale(9)
        repository.current = draft(9)
        component.createTrack()
        // The conflict reload runs at once on the unconfined scope and clears the marker.
        assertEquals(9, component.state.value.draft!!.revision)
        assertNull(component.state.value.staleRevision)
    }

    @Test
    fun theCoverIntentSendsTheFileChecksumAndRevision() {
        val repository = FakeRepository(draft(7))
        val component = loaded(repository)
        var intent: DistributionUploadIntent? = null
        // The prepared upload gives the bytes, the size 4, the checksum and the MIME type;
        // `onFailure` throws so any failure ends the test.
        component.createCoverUploadIntent(
            CoverCropPreparedUpload(ByteArray(4), 4, "1B2M2Y8AsgTpgAmY7PhCfg==", "image/jpeg"),
            onIntent = { intent = it },
            onFailure = { error(it) },
        )
        val request = repository.intentRequests.single()
        // The purpose is "cover", the revision is the held 7, and the checksum passes through
        // unchanged.
        assertEquals("cover", request.purpose)
        assertEquals(7, request.revision)
        assertEquals("1B2M2Y8AsgTpgAmY7PhCfg==", request.checksum)
        assertEquals("upl_1", intent!!.id)
    }

    @Test
    fun editsClearTheStaleMarker() {
        val repository = FakeRepository(draft(7))
        val component = loaded(repository)
        repository.trackReply = DistributionMutationResult.Stale(9)
        // The reload fails here, so the Stale marker keeps 9 and the reload-or-compare option is
        // offered.
        repository.failLoad = true
        component.createTrack()
        assertEquals(9, component.state.value.staleRevision)
        assertTrue(component.state.value.canReloadOrCompare)
        // A local edit to the title clears the Stale marker.
        component.updateTitle("New title")
        assertEquals("New title", component.state.value.input.title)
        assertNull(component.state.value.staleRevision)
    }
}
