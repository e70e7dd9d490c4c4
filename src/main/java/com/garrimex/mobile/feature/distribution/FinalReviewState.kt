/*
 * Immutable state for the final review of a distribution draft, where each transition returns a
 * copy, or this unchanged when its guard fails. Blockers come from the draft, and completedScreens
 * keeps the review screens that have no blocker. The intended order is openConfirmation, then
 * beginSubmission, then applyResult with the server outcome; applyResult clears submitting in
 * every case.
 */
package com.garrimex.mobile.feature.distribution

data class FinalReviewState(
    val draft: DistributionDraft,
    val requestedScreen: String? = null,
    val confirmationVisible: Boolean = false,
    val submitting: Boolean = false,
    val submitted: Boolean = false,
    val errorMessage: String? = null,
    val refetchCount: Int = 0,
    val loadState: FinalReviewLoadState = FinalReviewLoadState.Idle,
) {
    val blockers: List<DistributionReadinessBlocker> get() = draft.readinessBlockers
    val completedScreens: List<String> get() = reviewScreens.filter { screen ->
        blockers.none { it.screen == screen }
    }
    /**
     * Requires a Loaded state, an editable draft, no blockers, and no submission in progress or
     * done; both openConfirmation and beginSubmission check it.
     */
    val canConfirmSubmission: Boolean get() =
        loadState == FinalReviewLoadState.Loaded
            &&
        draft.editable && blockers.isEmpty() && !submitting && !submitted

    fun navigateTo(screen: String): FinalReviewState {
        // With no blockers navigation does nothing, and otherwise only a screen that has a blocker
        // becomes requestedScreen.
        if (blockers.isEmpty()) return this
        return if (blockers.any { it.screen == screen }) copy(requestedScreen = screen) else this
    }

    fun openConfirmation(): FinalReviewState =
        if (canConfirmSubmission) copy(confirmationVisible = true, errorMessage = null) else this

    fun beginSubmission(): FinalReviewState =
        if (confirmationVisible && canConfirmSubmission) copy(submitting = true, errorMessage = null) else this

    fun applyResult(result: DistributionMutationResult): FinalReviewState = when (result) {
        is DistributionMutationResult.Saved -> {
            // A save counts as accepted only if the status is "submitted" and the draft is no
            // longer editable; otherwise the confirmation stays open with an error.
            val accepted = result.draft.status == "submitted" && !result.draft.editable
            copy(
                draft = result.draft,
                confirmationVisible = !accepted,
                submitting = false,
                submitted = accepted,
                errorMessage = if (accepted) null else "Submission was not confirmed by the server.",
            )
        }
        // Cancelling keeps errorMessage and confirmationVisible as they were.
        DistributionMutationResult.Cancelled -> copy(submitting = false)
        is DistributionMutationResult.Validation -> copy(
            submitting = false,
            errorMessage = result.fields.values.flatten().firstOrNull()
                ?: "Check this release before submitting.",
        )
        is DistributionMutationResult.Stale -> copy(
            submitting = false,
            errorMessage = "This draft changed elsewhere. Reload to compare revision ${result.currentRevision}.",
        )
        is DistributionMutationResult.Failure -> copy(
            submitting = false,
            errorMessage = result.message,
        )
    }

    /**
     * Only refetchCount changes, for example 2 becomes 3.
     */
    fun recreated(): FinalReviewState = copy(
        refetchCount = refetchCount + 1,
    )

    companion object {
        fun from(
            draft: DistributionDraft,
            loadState: FinalReviewLoadState = FinalReviewLoadState.Idle,
        ): FinalReviewState = FinalReviewState(draft = draft, loadState = loadState)
    }
}
