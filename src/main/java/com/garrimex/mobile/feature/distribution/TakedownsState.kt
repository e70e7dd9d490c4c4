/*
 * Immutable takedown form in which every method returns a copy, so callers must keep the result.
 * Selecting a release or editing the reason hides an open confirmation. The confirmation opens
 * only when a listed release is selected, the reason is non-blank and the consequence is
 * confirmed.
 */
package com.garrimex.mobile.feature.distribution

data class TakedownsState(
    val groups: List<TakedownReleaseGroup> = emptyList(),
    val selectedReleaseId: String? = null,
    val reason: String = "",
    val consequenceConfirmed: Boolean = false,
    val confirmationVisible: Boolean = false,
) {
    val selectedGroup: TakedownReleaseGroup?
        get() = groups.firstOrNull { it.releaseId == selectedReleaseId }
    val canOpenConfirmation: Boolean
        get() = selectedGroup != null && reason.isNotBlank() && consequenceConfirmed

    fun select(releaseId: String): TakedownsState {
        // Unknown ids return this unchanged, keeping the prior selection.
        if (groups.none { it.releaseId == releaseId }) return this
        return copy(selectedReleaseId = releaseId, confirmationVisible = false)
    }

    fun updateReason(value: String): TakedownsState =
        copy(reason = value, confirmationVisible = false)

    fun confirmConsequence(): TakedownsState = copy(consequenceConfirmed = true)
    fun openConfirmation(): TakedownsState =
        if (canOpenConfirmation) copy(confirmationVisible = true) else this

    /**
     * Empty string when the selected id matches no group.
     */
    val finalConfirmationCopy: String
        get() = selectedGroup?.let { group ->
            "Final confirmation: request takedown for ${group.title}. ${group.nextStep}. " +
                "This request is final until the server records it."
        }.orEmpty()
}
