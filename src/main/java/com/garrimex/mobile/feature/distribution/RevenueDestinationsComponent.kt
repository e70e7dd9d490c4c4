/*
 * Keeps destination selection state in a StateFlow. Toggles and discards update it at once, while
 * loading and saving run in coroutines launched in the given scope. A save starts only when
 * beginSave yields the Saving state. The returned draft is then checked through onDraftSaved
 * before the server result is applied and onSaved is called.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RevenueDestinationsComponent(
    private val scope: CoroutineScope,
    private val repository: DistributionRepository,
    initialState: DestinationSelectionState,
    // Returns false when the saved draft is older than the one already held.
    private val onDraftSaved: (DistributionDraft) -> Boolean = { true },
) {
    private val mutableState = MutableStateFlow(initialState)
    val state: StateFlow<DestinationSelectionState> = mutableState.asStateFlow()

    fun toggle(destinationId: String) {
        // Toggling and focusing are combined into one state write, so observers never see the
        // toggle without the focus.
        mutableState.value = mutableState.value.toggle(destinationId).focus(destinationId)
    }

    fun discardUnsavedChanges() {
        mutableState.value = mutableState.value.discardUnsavedChanges()
    }

    fun load() {
        // Loading is published before the coroutine starts, so observers see it at once. A failure
        // keeps any previously loaded destinations.
        mutableState.value = mutableState.value.copy(
            catalogLoadState = DestinationCatalogLoadState.Loading,
        )
        scope.launch {
            when (val result = repository.listDestinations()) {
                is DistributionResult.Success -> mutableState.value = mutableState.value.copy(
                    destinations = result.value,
                    catalogLoadState = DestinationCatalogLoadState.Loaded,
                )
                is DistributionResult.Failure -> mutableState.value = mutableState.value.copy(
                    catalogLoadState = DestinationCatalogLoadState.Failed,
                    serverFieldErrors = mapOf("base" to listOf("Destinations could not be loaded.")),
                )
            }
        }
    }

    fun retryLoad() = load()

    fun save(onSaved: (DistributionDraft) -> Unit = {}) {
        val started = mutableState.value.beginSave()
        // If beginSave yields any state other than Saving, nothing is published and no request is
        // sent.
        if (started.saveState != DestinationSaveState.Saving) return
        mutableState.value = started
        scope.launch {
            // Thrown exceptions other than cancellation become a Failure so the Saving state is always resolved.
            var result: DistributionMutationResult = runCatching {
                // The request is built from the snapshot that entered Saving, not from edits made
                // while the request runs.
                repository.saveDestinations(started.saveRequest())
            }.getOrElse { exception ->
                if (exception is CancellationException) throw exception
                DistributionMutationResult.Failure(exception.message ?: "Destinations could not be saved.")
            }
            // A Saved result whose draft the callback rejects is turned into a Failure, so onSaved
            // is not called for it.
            if (result is DistributionMutationResult.Saved && !onDraftSaved(result.draft)) {
                result = DistributionMutationResult.Failure(
                    "The server returned an outdated release draft. Refresh and retry.",
                )
            }
            // Applied to the current value rather than to started, so changes made during the
            // request reach applyServerResult.
            mutableState.value = mutableState.value.applyServerResult(result)
            if (result is DistributionMutationResult.Saved) onSaved(result.draft)
        }
    }
}
