package com.garrimex.mobile.feature.distribution

/**
 * Explicit rights-save UI state.
 *
 * There is no `Queued` variant.
 */
sealed interface RightsSaveState {
    data object Idle : RightsSaveState

    data object Saving : RightsSaveState

    data object Saved : RightsSaveState

    /**
     * The only variant carrying data; the others are singleton objects.
     */
    data class Stale(
        val currentRevision: Int,
    ) : RightsSaveState

    data object Failed : RightsSaveState
}
