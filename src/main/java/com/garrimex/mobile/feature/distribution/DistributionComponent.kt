/*
 * Keeps the UI state of one release-draft setup screen and sends its server calls through a shared
 * repository, publishing every change on one StateFlow. load or refresh fetches the draft. Field
 * edits change only the local input. Save, track, audio-upload and child-component results all
 * pass through acceptServerDraft, which takes a returned draft only if it has the same id and a
 * revision no lower than the held one. applyMutation turns stale, validation and failure replies
 * into fieldErrors. Draft mutations return early until a draft is loaded, and they send the
 * revision held when they are called.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * scope runs every launched call. draftId is what load, refresh and the conflict reload fetch,
 * while mutations send the id of the draft held in state.
 */
class DistributionComponent(
    private val scope: CoroutineScope,
    private val repository: DistributionRepository,
    private val draftId: String,
) {
    /**
     * Each change replaces the whole value with a copy of the current one; state exposes it
     * read-only.
     */
    private val mutableState = MutableStateFlow(ReleaseSetupUiState())
    val state: StateFlow<ReleaseSetupUiState> = mutableState.asStateFlow()

    /**
     * Set before the fetch starts, so load fetches at most once per instance, even if that fetch
     * fails.
     */
    private var loaded = false
    /**
     * True while reloadOnceForConflict's fetch runs, so stale replies arriving meanwhile do not
     * start a second fetch.
     */
    private var conflictReloadInFlight = false

    /**
     * Only nextFileAttemptId changes it; the first id it yields ends in :1.
     */
    private var fileAttemptCounter = 0L

    /**
     * Shared by every key prefix, so for draftId "d1" a create then a delete gives
     * create-track-d1-1 and delete-track-d1-2.
     */
    private var idempotencyCounter = 0

    fun load() {
        if (loaded) return
        loaded = true
        // loading is set before launch so progress shows at once.
        mutableState.value = mutableState.value.copy(loading = true)
        scope.launch {
            runCatching {
                repository.loadDraft(draftId)
            }.onSuccess { draft ->
                mutableState.value = mutableState.value.copy(
                    loading = false,
                    draft = draft,
                    input = draft.setup,
                )
            }.onFailure {
                // The draft stays null and loaded stays true, so later load calls do nothing and
                // mutations return early; only refresh fetches again.
                mutableState.value = mutableState.value.copy(loading = false)
            }
        }
    }

    /**
     * Unlike load, it fetches on every call.
     */
    fun refresh() {
        loaded = true
        // The input held when the reply arrives is kept, so edits survive; the server setup is
        // applied only when no draft was loaded yet. Setting loaded stops a later load from
        // overwriting them.
        mutableState.value = mutableState.value.copy(loading = true)
        scope.launch {
            runCatching {
                repository.loadDraft(draftId)
            }.onSuccess { draft ->
                mutableState.value = mutableState.value.copy(
                    loading = false,
                    draft = draft,
                    input = if (mutableState.value.draft == null) draft.setup else mutableState.value.input
                )
            }.onFailure {
                mutableState.value = mutableState.value.copy(loading = false)
            }
        }
    }

    /**
     * Each setter goes through updateInput, so an edit also clears server errors and the stale
     * marker.
     */
    fun updateTitle(value: String) = updateInput { it.copy(title = value) }
    fun updateTitleMm(value: String) = updateInput { it.copy(titleMm = value) }
    fun updatePrimaryArtistName(value: String) = updateInput { it.copy(primaryArtistName = value) }
    fun updateNotes(value: String) = updateInput { it.copy(notes = value) }

    /**
     * Negative values are clamped, e.g. updatePage(-2) stores 0.
     */
    fun updatePage(value: Int) { mutableState.value = mutableState.value.copy(page = value.coerceAtLeast(0)) }
    fun updateScroll(index: Int, offset: Int) { mutableState.value = mutableState.value.copy(scrollIndex = index.coerceAtLeast(0), scrollOffset = offset.coerceAtLeast(0)) }
    fun consumeEntranceMotion() { mutableState.value = mutableState.value.copy(entranceMotionConsumed = true) }
    fun selectTrack(trackId: String) { mutableState.value = mutableState.value.copy(selectedTrackId = trackId) }

    /**
     * Returns without calling onSaved when there is no draft, the draft is not editable, or a save
     * is already running; the saving flag blocks double submits.
     */
    fun saveAndContinue(onSaved: () -> Unit = {}) {
        val draft = mutableState.value.draft ?: return
        if (!draft.editable || mutableState.value.saving) return
        // Input is read before launch, so edits made while the request runs are not part of this
        // save.
        val input = mutableState.value.input
        mutableState.value = mutableState.value.copy(saving = true, fieldErrors = emptyMap(), staleRevision = null)
        scope.launch {
            val result = repository.saveSetup(draft.id, input, draft.revision)
            // reloadStale is false, so a stale save keeps the user's edits and only records
            // staleRevision and the base message; reloadForCompare can then fetch the server copy
            // without replacing input.
            when (val applied = applyMutation(result, reloadStale = false)) {
                is DistributionMutationResult.Saved -> {
                    mutableState.value = mutableState.value.copy(saving = false)
                    // Reached only if applyMutation accepted the returned draft; an outdated draft
                    // becomes Failure there, so onSaved is not called.
                    onSaved()
                }
                DistributionMutationResult.Cancelled -> mutableState.value = mutableState.value.copy(saving = false)
                is DistributionMutationResult.Validation -> mutableState.value = mutableState.value.copy(saving = false, fieldErrors = applied.fields)
                is DistributionMutationResult.Stale -> mutableState.value = mutableState.value.copy(saving = false, staleRevision = applied.currentRevision)
                is DistributionMutationResult.Failure -> mutableState.value = mutableState.value.copy(saving = false, fieldErrors = mapOf("base" to listOf(applied.message)))
            }
        }
    }

    /**
     * Accepts the fetched draft while keeping the current input, so the revision moves forward and
     * errors and staleRevision clear; a failed fetch changes nothing.
     */
    fun reloadForCompare() {
        scope.launch {
            runCatching { repository.loadDraft(draftId) }
                .onSuccess { draft -> acceptServerDraft(draft, preserveInput = true) }
        }
    }

    /**
     * Clearing fieldErrors and staleRevision here means messages from the last save disappear on
     * the next keystroke.
     */
    private fun updateInput(transform: (ReleaseSetupInput) -> ReleaseSetupInput) {
        mutableState.value = mutableState.value.copy(
            input = transform(mutableState.value.input),
            fieldErrors = emptyMap(),
            staleRevision = null,
        )
    }

    /**
     * Children get acceptServerDraft as onDraftSaved, so drafts they save pass the same id and
     * revision check and replace input with the server setup.
     */
    fun rightsEditorComponent(initialState: RightsEditorState): RightsEditorComponent = RightsEditorComponent(
        scope = scope,
        repository = repository,
        draftId = draftId,
        initialState = initialState,
        onDraftSaved = ::acceptServerDraft,
    )

    fun destinationsComponent(initialState: DestinationSelectionState): RevenueDestinationsComponent =
        RevenueDestinationsComponent(
            scope = scope,
            repository = repository,
            initialState = initialState,
            onDraftSaved = ::acceptServerDraft,
        )

    fun finalReviewComponent(
        initialState: FinalReviewState,
        onSubmitted: (DistributionDraft) -> Unit = {},
    ): FinalReviewComponent = FinalReviewComponent(
        scope = scope,
        repository = repository,
        initialState = initialState,
        onDraftSaved = ::acceptServerDraft,
        onSubmitted = onSubmitted,
    )

    /**
     * Does nothing without an editable draft; each call gets a fresh idempotency key.
     */
    fun createTrack() {
        val draft = mutableState.value.draft ?: return
        if (!draft.editable) return
        scope.launch {
            val result = repository.createTrack(
                DistributionTrackRequest(
                    draftId = draft.id,
                    revision = draft.revision,
                    title = "Untitled track",
                    idempotencyKey = nextIdempotencyKey("create-track"),
                ),
            )
            // The result is dropped after applyMutation; a stale reply triggers the one-time
            // conflict reload.
            applyMutation(result)
        }
    }

    fun updateTrackTitle(trackId: String, title: String, onResult: (DistributionMutationResult) -> Unit = {}) {
        val draft = mutableState.value.draft ?: return
        // A blank trackId is skipped before any request, and onResult is not called.
        if (!draft.editable || trackId.isBlank()) return
        scope.launch {
            val result = repository.updateTrack(
                DistributionTrackRequest(
                    draftId = draft.id,
                    revision = draft.revision,
                    title = title,
                    trackId = trackId,
                ),
            )
            // onResult gets the result after applyMutation, so an outdated Saved arrives as
            // Failure.
            onResult(applyMutation(result))
        }
    }

    fun deleteTrack(trackId: String, onResult: (DistributionMutationResult) -> Unit = {}) {
        val draft = mutableState.value.draft ?: return
        if (!draft.editable || trackId.isBlank()) return
        scope.launch {
            val result = repository.deleteTrack(
                draftId = draft.id,
                trackId = trackId,
                revision = draft.revision,
                idempotencyKey = nextIdempotencyKey("delete-track"),
            )
            onResult(applyMutation(result))
        }
    }

    /**
     * Independent of the draft; consequenceConfirmed is always sent as true here.
     */
    fun createTakedown(releaseRowId: String, reason: String) {
        if (releaseRowId.isBlank() || reason.isBlank()) return
        scope.launch {
            val result = repository.createTakedown(
                DistributionTakedownRequest(
                    releaseRowId = releaseRowId,
                    reason = reason,
                    consequenceConfirmed = true,
                    idempotencyKey = nextIdempotencyKey("create-takedown"),
                ),
            )
            // On success the takedowns list is replaced with the reply's items; a failure leaves
            // state unchanged.
            if (result is DistributionResult.Success) {
                mutableState.value = mutableState.value.copy(takedowns = result.value.items)
            }
        }
    }

    /**
     * The takedownsLoading flag keeps calls from overlapping; each call fetches the first page of
     * 25.
     */
    fun loadTakedowns() {
        if (mutableState.value.takedownsLoading) return
        mutableState.value = mutableState.value.copy(takedownsLoading = true)
        scope.launch {
            when (val result = repository.listTakedowns(page = 1, pageSize = 25)) {
                is DistributionResult.Success -> mutableState.value = mutableState.value.copy(
                    takedowns = result.value.items,
                    takedownsLoading = false,
                )
                is DistributionResult.Failure -> mutableState.value = mutableState.value.copy(takedownsLoading = false)
            }
        }
    }

    /**
     * Errors go to onFailure as text and are not written to state.
     */
    fun createCoverUploadIntent(
        prepared: CoverCropPreparedUpload,
        onIntent: (DistributionUploadIntent) -> Unit,
        onFailure: (String) -> Unit,
    ) {
        val draft = mutableState.value.draft
        if (draft == null) {
            onFailure("Release draft is unavailable. Retry artwork upload.")
            return
        }
        if (!draft.editable) {
            onFailure("This release can no longer accept artwork uploads.")
            return
        }
        scope.launch {
            // The request names the cover purpose with no track, and sends the prepared size,
            // checksum and content type with the held revision.
            when (val result = repository.createUploadIntent(
                DistributionUploadIntentRequest(
                    draftId = draft.id,
                    revision = draft.revision,
                    purpose = "cover",
                    trackId = null,
                    byteSize = prepared.byteSize,
                    checksum = prepared.checksum,
                    contentType = prepared.contentType,
                )
            )) {
                is DistributionResult.Success -> onIntent(result.value)
                is DistributionResult.Failure -> onFailure("Could not create an artwork upload request: ${result.error}")
            }
        }
    }

    fun finalizeUpload(
        uploadId: String,
        onFinalized: (DistributionDraft) -> Unit = {},
        onFailure: (String) -> Unit = {},
    ) = finalizeCoverUpload(uploadId, onFinalized, onFailure)

    /**
     * Results skip applyMutation, so state is unchanged here; the finalized draft goes to
     * onFinalized, and acceptFinalizedDraft can put it into state.
     */
    fun finalizeCoverUpload(
        uploadId: String,
        onFinalized: (DistributionDraft) -> Unit,
        onFailure: (String) -> Unit,
    ) {
        val draft = mutableState.value.draft
        if (draft == null) {
            onFailure("Release draft is unavailable. Retry finalizing artwork.")
            return
        }
        scope.launch {
            when (val result = repository.finalizeUpload(draft.id, uploadId, draft.revision)) {
                is DistributionMutationResult.Saved -> onFinalized(result.draft)
                // A validation reply reports the first message found across all fields, or the
                // generic text if there are none.
                DistributionMutationResult.Cancelled -> onFailure("Artwork finalization was cancelled.")
                is DistributionMutationResult.Validation -> onFailure(
                    result.fields.values.flatten().firstOrNull() ?: "Artwork verification failed. Retry finalizing."
                )
                is DistributionMutationResult.Stale -> onFailure(
                    "This release changed elsewhere. Refresh and retry artwork finalization."
                )
                is DistributionMutationResult.Failure -> onFailure("Could not finalize artwork: ${result.message}")
            }
        }
    }

    fun acceptFinalizedDraft(draft: DistributionDraft): Boolean = acceptServerDraft(draft)

    fun acceptServerDraft(draft: DistributionDraft): Boolean = acceptServerDraft(draft, preserveInput = false)

    /**
     * With revision 4 held, an incoming 4 or 5 is accepted and 3 is rejected; a different id, or
     * no held draft, also gives false.
     */
    private fun acceptServerDraft(draft: DistributionDraft, preserveInput: Boolean): Boolean {
        val current = mutableState.value.draft ?: return false
        if (draft.id != current.id || draft.revision < current.revision) return false
        replaceServerDraft(draft, input = if (preserveInput) mutableState.value.input else draft.setup)
        return true
    }

    /**
     * For draftId d1 and track t2, the first call returns d1:t2:<wireValue>:1.
     */
    fun nextFileAttemptId(purpose: UploadPurpose, trackId: String): String {
        fileAttemptCounter += 1
        return "$draftId:$trackId:${purpose.wireValue}:$fileAttemptCounter"
    }

    fun uploadTrackAudio(
        attemptId: String,
        purpose: UploadPurpose,
        trackId: String,
        file: PickedDistributionFile,
        fileOperations: DistributionFileOperations,
        onProgress: (Float) -> Unit,
        onResult: (DistributionMutationResult) -> Unit,
    ) {
        // With no draft, onResult gets Failure at once and no upload starts.
        val draft = mutableState.value.draft
        if (draft == null) {
            onResult(DistributionMutationResult.Failure("Release draft is unavailable. Retry the audio upload."))
            return
        }
        scope.launch {
            // Each upload gets its own coordinator, and it is given the draft as it was when the
            // call was made.
            val coordinator = DistributionUploadCoordinator(repository, fileOperations)
            val result = coordinator.upload(
                attemptId = attemptId,
                draft = draft,
                purpose = purpose,
                trackId = trackId,
                pickedFile = file,
                onProgress = onProgress,
            )
            // Passing the result through applyMutation lets a stale upload trigger the conflict
            // reload.
            onResult(applyMutation(result))
        }
    }

    private fun applyMutation(
        result: DistributionMutationResult,
        reloadStale: Boolean = true,
    ): DistributionMutationResult {
        // A Saved whose draft fails acceptServerDraft is replaced by Failure, so callers never see
        // Saved for a draft that is not in state.
        val effective = (result as? DistributionMutationResult.Saved)?.let {
            if (acceptServerDraft(it.draft, preserveInput = true)) it
            else DistributionMutationResult.Failure("The server returned an outdated release draft. Refresh and retry.")
        } ?: result
        when (effective) {
                is DistributionMutationResult.Saved -> {
                    // Already accepted into state above.
                }
                is DistributionMutationResult.Stale -> {
                    mutableState.value = mutableState.value.copy(
                        fieldErrors = mapOf(
                            "base" to listOf(
                                "This release changed elsewhere. We reloaded the latest draft; review it before trying again."
                            )
                        ),
                        staleRevision = effective.currentRevision,
                    )
                    // A successful reload passes through replaceServerDraft, which replaces input
                    // and clears this message and staleRevision again.
                    if (reloadStale) reloadOnceForConflict()
                }
                is DistributionMutationResult.Validation -> {
                    mutableState.value = mutableState.value.copy(fieldErrors = effective.fields)
                }
                is DistributionMutationResult.Failure -> {
                    mutableState.value = mutableState.value.copy(fieldErrors = mapOf("base" to listOf(effective.message)))
                }
                DistributionMutationResult.Cancelled -> Unit
            }
        return effective
    }

    /**
     * The default input is the server setup; callers that preserve edits pass the current input.
     */
    private fun replaceServerDraft(draft: DistributionDraft, input: ReleaseSetupInput = draft.setup) {
        mutableState.value = mutableState.value.copy(
            draft = draft,
            input = input,
            fieldErrors = emptyMap(),
            staleRevision = null,
        )
    }

    /**
     * runCatching stops a failed fetch from skipping the reset of the flag, so later conflicts can
     * reload again.
     */
    private fun reloadOnceForConflict() {
        if (conflictReloadInFlight) return
        conflictReloadInFlight = true
        scope.launch {
            runCatching { repository.loadDraft(draftId) }
                .onSuccess { acceptServerDraft(it) }
            conflictReloadInFlight = false
        }
    }

    /**
     * The counter is incremented before use, so the first key ends in -1.
     */
    private fun nextIdempotencyKey(prefix: String): String = "$prefix-$draftId-${++idempotencyCounter}"
}
