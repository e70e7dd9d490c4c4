/*
 * Keeps only the selected platform and scroll anchor of the UI state, and rebuilds a UI state from
 * them.
 */
package com.garrimex.mobile.feature.growth

/** Saved subset for ConnectedPlatforms. */
data class ConnectedPlatformsSnapshot(
    val selectedPlatformId: String?,
    val scrollAnchor: Int,
) {
    companion object {
        fun save(state: ConnectedPlatformsUiState): ConnectedPlatformsSnapshot =
            ConnectedPlatformsSnapshot(state.selectedPlatformId, state.scrollAnchor)

        /**
         * Items are not saved, so the rebuilt state starts with an empty item list.
         */
        fun restore(snapshot: ConnectedPlatformsSnapshot): ConnectedPlatformsUiState =
            ConnectedPlatformsUiState(
                selectedPlatformId = snapshot.selectedPlatformId,
                scrollAnchor = snapshot.scrollAnchor,
            )
    }
}
