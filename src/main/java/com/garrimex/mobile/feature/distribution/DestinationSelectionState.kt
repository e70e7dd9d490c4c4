/*
 * Holds the immutable state of a draft's destination picker, where every change returns a copy and
 * the selection is compared against the last saved set. toggle edits selectedIds and clears the
 * save status and server errors. beginSave moves to Saving only when canSave holds, and
 * saveRequest builds the payload. applyServerResult then folds the server outcome back in. Only a
 * Saved result updates savedIds and revision, which ends the unsaved-changes condition.
 */
package com.garrimex.mobile.feature.distribution

/**
 * savedIds defaults to selectedIds, so a fresh state has no unsaved changes. catalogLoadState
 * defaults to Loaded only if destinations is non-empty when the state is built.
 */
data class DestinationSelectionState(
    val draftId: String,
    val destinations: List<DestinationOption>,
    val selectedIds: Set<String>,
    val revision: Int,
    val savedIds: Set<String> = selectedIds,
    val focusedDestinationId: String? = null,
    val localScrollIndex: Int = 0,
    val internationalScrollIndex: Int = 0,
    val refetchCount: Int = 0,
    val saveState: DestinationSaveState = DestinationSaveState.Idle,
    val serverFieldErrors: Map<String, List<String>> = emptyMap(),
    val authoritativeDraft: DistributionDraft? = null,
    val catalogLoadState: DestinationCatalogLoadState =
        if (destinations.isEmpty()) DestinationCatalogLoadState.Idle else DestinationCatalogLoadState.Loaded,
) {
    /**
     * Scope is matched by exact string, so an option with any other scope value is in neither
     * list.
     */
    val local: List<DestinationOption> get() = destinations.filter { it.scope == "local" }
    val international: List<DestinationOption> get() = destinations.filter { it.scope == "international" }
    val selectedCount: Int get() = selectedIds.size
    /**
     * This is set equality, so order never matters: toggling an id on and then off again clears
     * this flag.
     */
    val hasUnsavedChanges: Boolean get() = selectedIds != savedIds
    /**
     * This requires unsaved changes, while canContinue requires none, so the two are never true
     * together.
     */
    val canSave: Boolean
        get() = catalogLoadState == DestinationCatalogLoadState.Loaded &&
            selectedIds.isNotEmpty() &&
            hasUnsavedChanges &&
            saveState != DestinationSaveState.Saving

    val canContinue: Boolean
        get() = catalogLoadState == DestinationCatalogLoadState.Loaded &&
            selectedIds.isNotEmpty() &&
            !hasUnsavedChanges &&
            saveState != DestinationSaveState.Saving

    val selectionError: String?
        get() = when {
            // An empty selection shows this message even when the server returned a
            // destination_ids error.
            selectedIds.isEmpty() -> "Choose at least one destination."
            else -> serverFieldErrors["destination_ids"]?.firstOrNull()
        }

    fun toggle(id: String): DestinationSelectionState {
        // An id that is not in the catalog is ignored, and the same instance is returned.
        if (destinations.none { it.id == id }) return this
        return copy(
            selectedIds = if (id in selectedIds) selectedIds - id else selectedIds + id,
            saveState = DestinationSaveState.Idle,
            serverFieldErrors = emptyMap(),
        )
    }

    fun focus(id: String): DestinationSelectionState =
        if (destinations.any { it.id == id }) copy(focusedDestinationId = id) else this

    /**
     * The ids are sorted so that one set always sends the same order, for example {"b","a"}
     * becomes ["a","b"].
     */
    fun saveRequest(): DestinationSaveRequest =
        DestinationSaveRequest(draftId, revision, selectedIds.sorted())

    /**
     * When canSave is false, for example while already Saving, this is a no-op.
     */
    fun beginSave(): DestinationSelectionState =
        if (canSave) copy(saveState = DestinationSaveState.Saving, serverFieldErrors = emptyMap()) else this

    fun discardUnsavedChanges(): DestinationSelectionState =
        copy(
            selectedIds = savedIds,
            saveState = DestinationSaveState.Idle,
            serverFieldErrors = emptyMap(),
        )

    fun recreated(): DestinationSelectionState = copy(refetchCount = refetchCount + 1)

    fun applyServerResult(result: DistributionMutationResult): DestinationSelectionState = when (result) {
        is DistributionMutationResult.Saved -> {
            // Only entries flagged selected count, so the server's answer can drop ids the user
            // had picked.
            val saved = result.draft.selectedDestinations.filter { it.selected }.map { it.id }.toSet()
            copy(
                selectedIds = saved,
                savedIds = saved,
                revision = result.draft.revision,
                authoritativeDraft = result.draft,
                saveState = DestinationSaveState.Saved,
                serverFieldErrors = emptyMap(),
            )
        }
        // A cancellation marks the save as Failed but keeps any existing server errors.
        DistributionMutationResult.Cancelled -> copy(saveState = DestinationSaveState.Failed)
        is DistributionMutationResult.Validation -> copy(
            saveState = DestinationSaveState.Failed,
            serverFieldErrors = result.fields,
        )
        is DistributionMutationResult.Stale -> copy(saveState = DestinationSaveState.Stale(result.currentRevision))
        is DistributionMutationResult.Failure -> copy(
            saveState = DestinationSaveState.Failed,
            serverFieldErrors = mapOf("base" to listOf(result.message)),
        )
    }
}
