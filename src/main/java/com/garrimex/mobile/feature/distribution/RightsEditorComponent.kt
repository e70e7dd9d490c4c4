/*
 * Holds the rights-editing state for one draft in a StateFlow and updates it from UI calls and
 * from coroutines launched in the given scope. Loading fills every layer with the first
 * collaborator the repository returns for an empty query. Searching and adding edit the
 * collaborator lists. Saving builds a request from the state, sends it to the repository, checks
 * the returned draft with onDraftSaved and writes the outcome back into state. Each launched
 * coroutine reads mutableState again after its suspending call rather than reusing an earlier
 * snapshot.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

public class RightsEditorComponent(
    private val scope: CoroutineScope,
    private val repository: DistributionRepository,
    private val draftId: String,
    initialState: RightsEditorState,
    private val onDraftSaved: (DistributionDraft) -> Boolean = { true },
) {
    private val mutableState = MutableStateFlow(initialState)

    private var searchJob: Job? = null

    public val state: StateFlow<RightsEditorState> = mutableState.asStateFlow()

    public fun replaceCollaborators(layer: String, collaborators: List<RightsCollaboratorInput>) {
        mutableState.value = mutableState.value.replaceCollaborators(layer, collaborators)
    }

    public fun load() {
        val current = mutableState.value
        // Loading is skipped when any layer already holds a collaborator, so existing edits are
        // not replaced; an empty groups map, or one whose layers are all empty, still loads.
        if (current.groups.values.any { it.isNotEmpty() }) return
        scope.launch {
            when (val result = repository.searchCollaborators(draftId, "")) {
                is DistributionResult.Success<List<DistributionCollaborator>> -> {
                    // An empty result list leaves the state unchanged and shows no error.
                    val fallback = result.value.firstOrNull() ?: return@launch
                    // Every layer gets the same single collaborator: vocalists receives the whole
                    // 100.0000 share and each other layer 0.0000.
                    val groups = ReleaseDraftTrackRightLayers.all.associateWith { layer ->
                        listOf(
                            RightsCollaboratorInput(
                                displayName = fallback.displayName,
                                creatorPublicId = fallback.id,
                                percentage = if (layer == "vocalists") "100.0000" else "0.0000",
                            ),
                        )
                    }
                    // The trackId and revision come from the state as it is after the suspending
                    // search, and the new groups replace everything that was there.
                    mutableState.value = RightsEditorState.fromPersisted(
                        trackId = mutableState.value.trackId,
                        revision = mutableState.value.revision,
                        groups = groups,
                    )
                }
                is DistributionResult.Failure -> {
                    mutableState.value = mutableState.value.copy(
                        serverFieldErrors = mapOf("base" to listOf("Collaborators could not be loaded.")),
                    )
                }
            }
        }
    }

    public fun searchCollaborators(query: String) {
        val current = mutableState.value
        // Clearing serverFieldErrors also removes an earlier load or save error stored under
        // "base".
        mutableState.value = current.copy(
            serverFieldErrors = emptyMap(),
            collaboratorSearchState = CollaboratorSearchState.Loading,
        )
        // A new search cancels the previous one, so only the latest query sets the results.
        searchJob?.cancel()
        searchJob = scope.launch {
            when (val result = repository.searchCollaborators(draftId, query)) {
                is DistributionResult.Success<List<DistributionCollaborator>> -> {
                    mutableState.value = mutableState.value.copy(
                        collaboratorResults = result.value,
                        collaboratorSearchState = CollaboratorSearchState.Loaded,
                    )
                }
                is DistributionResult.Failure -> {
                    mutableState.value = mutableState.value.copy(
                        collaboratorSearchState = CollaboratorSearchState.Failed,
                        serverFieldErrors = mapOf("base" to listOf("Collaborators could not be searched.")),
                    )
                }
            }
        }
    }

    public fun addCollaborator(layer: String, collaborator: DistributionCollaborator) {
        val existing = mutableState.value.groups[layer].orEmpty()
        // A collaborator whose id is already in this layer is ignored, so an id appears at most
        // once per layer, though the same id may appear in several layers.
        if (existing.any { it.creatorPublicId == collaborator.id }) return
        // A new entry starts at 0.0000, so adding it leaves the existing shares unchanged.
        replaceCollaborators(
            layer,
            existing + RightsCollaboratorInput(
                displayName = collaborator.displayName,
                creatorPublicId = collaborator.id,
                percentage = "0.0000",
            ),
        )
    }

    public fun save(onSaved: (DistributionDraft) -> Unit = {}) {
        val savingState = mutableState.value.beginSave()
        // If beginSave does not return a Saving state, that state is discarded and no request is
        // sent.
        if (savingState.saveState != RightsSaveState.Saving) return
        mutableState.value = savingState
        // The request is built from the Saving snapshot, so edits made while the save runs are not
        // part of it.
        val request: RightsSaveRequest = savingState.saveRequest()
        scope.launch {
            // Any thrown error other than cancellation becomes a Failure carrying its message, or the fixed text when the
            // message is null, so the Saving state is still resolved below.
            val result: DistributionMutationResult = try {
                repository.saveRights(
                    draftId = draftId,
                    trackId = savingState.trackId,
                    request = request,
                )
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine stops without writing any result to
                // state.
                throw error
            } catch (error: Throwable) {
                DistributionMutationResult.Failure(error.message ?: "Rights could not be saved.")
            }
            // A Saved result is kept only if onDraftSaved accepts its draft, and otherwise becomes
            // a Failure asking for a refresh. Failures pass through unchanged.
            val validatedResult = if (
                result is DistributionMutationResult.Saved && onDraftSaved(result.draft)
            ) {
                result
            } else if (result is DistributionMutationResult.Saved) {
                DistributionMutationResult.Failure(
                    "The server returned an outdated release draft. Refresh and retry.",
                )
            } else {
                result
            }
            // The result is applied to the current value rather than savingState, so edits made
            // during the request reach applyServerResult.
            mutableState.value = mutableState.value.applyServerResult(validatedResult)
            if (validatedResult is DistributionMutationResult.Saved) {
                // onSaved runs after the state update, and only for saves that onDraftSaved
                // accepted.
                onSaved(validatedResult.draft)
            }
        }
    }
}
