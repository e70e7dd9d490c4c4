/*
 * Keeps the final-review screen state in a StateFlow and runs loading and submission through the
 * repository on the given scope. load marks the state Loading, then stores the fetched blockers
 * and review note, or moves to Failed with an error message. confirmSubmission only proceeds once
 * openConfirmation has made the confirmation visible. It starts through beginSubmission, calls
 * submitForReview with an idempotency key, and lets onDraftSaved turn a returned draft into a
 * failure. It then folds the outcome in with applyResult and calls onSubmitted once the state ends
 * up submitted.
 */
package com.garrimex.mobile.feature.distribution

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class FinalReviewComponent(
    private val scope: CoroutineScope,
    private val repository: DistributionRepository,
    initialState: FinalReviewState,
    private val onDraftSaved: (DistributionDraft) -> Boolean = { true },
    private val onSubmitted: (DistributionDraft) -> Unit = {},
) {
    // Every method replaces the whole value rather than changing part of it, and collectors
    // observe it through the read-only state.
    private val mutableState = MutableStateFlow(initialState)
    val state: StateFlow<FinalReviewState> = mutableState.asStateFlow()

    fun load() {
        // The draft is captured before launching, so on success the blockers and note are copied
        // onto this snapshot, not onto a draft changed while loading.
        val draft = mutableState.value.draft
        mutableState.value = mutableState.value.copy(
            confirmationVisible = false,
            loadState = FinalReviewLoadState.Loading,
        )
        scope.launch {
            when (val result = repository.loadReview(draft.id)) {
                is DistributionResult.Success -> mutableState.value = mutableState.value.copy(
                    draft = draft.copy(readinessBlockers = result.value.blockers, latestReviewNote = result.value.latestReviewNote),
                    errorMessage = null,
                    loadState = FinalReviewLoadState.Loaded,
                )

                is DistributionResult.Failure -> mutableState.value = mutableState.value.copy(
                    confirmationVisible = false,
                    loadState = FinalReviewLoadState.Failed,
                    errorMessage = "Review could not be refreshed.",
                )
            }
        }
    }

    fun navigateTo(screen: String) {
        mutableState.value = mutableState.value.navigateTo(screen)
    }

    fun openConfirmation() {
        mutableState.value = mutableState.value.openConfirmation()
    }

    fun confirmSubmission() {
        val current = mutableState.value
        // Blocks repeat taps while a request is in flight, after success, and any submission the
        // user has not confirmed.
        if (current.submitting || current.submitted || !current.confirmationVisible) return
        val started = current.beginSubmission()
        // beginSubmission can decline to start, leaving submitting false; the state is then left
        // unchanged and nothing is sent.
        if (!started.submitting) return
        mutableState.value = started
        scope.launch {
            // Thrown errors other than cancellation become a Failure carrying their message, so the outcome still goes
            // through applyResult.
            val result = runCatching {
                // Idempotency key derived from the draft id and revision being submitted
                val key = "submit-${started.draft.id}-${started.draft.revision}"
                // For example, id d1 at revision 3 gives the key submit-d1-3, so a retry of the
                // same revision reuses it.
                repository.submitForReview(started.draft.id, started.draft.revision, key)
            }.getOrElse { error: Throwable ->
                if (error is CancellationException) throw error
                DistributionMutationResult.Failure(error.message ?: "Submission could not be completed.")
            }
            // If onDraftSaved rejects a Saved draft, the result is downgraded to a Failure before
            // it reaches applyResult.
            val applied = if (result is DistributionMutationResult.Saved && !onDraftSaved(result.draft)) {
                DistributionMutationResult.Failure("The server returned an outdated release draft. Refresh and retry.")
            } else {
                result
            }
            mutableState.value = mutableState.value.applyResult(applied)
            // onSubmitted runs only for a Saved result that applyResult actually turned into a
            // submitted state.
            if (applied is DistributionMutationResult.Saved && mutableState.value.submitted) {
                onSubmitted(applied.draft)
            }
        }
    }
}
