/*
 * Phases of saving destinations; only Stale carries data, which is a current revision number.
 */
package com.garrimex.mobile.feature.distribution

sealed interface DestinationSaveState {
    data object Idle : DestinationSaveState
    data object Saving : DestinationSaveState
    data object Saved : DestinationSaveState
    data object Failed : DestinationSaveState
    data class Stale(val currentRevision: Int) : DestinationSaveState
}
