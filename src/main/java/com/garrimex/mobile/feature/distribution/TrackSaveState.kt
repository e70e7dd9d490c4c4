package com.garrimex.mobile.feature.distribution

/** Save lifecycle of the track editor. */
sealed interface TrackSaveState {
    data object Idle : TrackSaveState
    data object Saving : TrackSaveState
    data object Saved : TrackSaveState
    /**
     * Only Failed carries data: the message given to saveFailed.
     */
    data class Failed(val message: String) : TrackSaveState
}
