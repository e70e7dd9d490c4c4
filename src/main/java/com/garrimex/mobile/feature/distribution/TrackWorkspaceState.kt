package com.garrimex.mobile.feature.distribution

data class TrackWorkspaceState(
    val items: List<TrackQueueItem> = emptyList(),
    val selectedTrackId: String? = null
) {
    val needsWorkFirst: List<TrackQueueItem>
        get() = items.sortedWith(
            compareBy<TrackQueueItem> { !it.needsWork }
                .thenBy { it.position }
                .thenBy { it.id }
        )

    // After a delete, carry selection to the item now at the deleted position,
    // falling back to the last remaining item.
    fun afterDelete(trackId: String): TrackWorkspaceState {
        // An unknown id yields -1, so selection falls back to the last item.
        val deletedIndex = items.indexOfFirst { it.id == trackId }
        val remaining = items.filter { it.id != trackId }
        val nextSelected = remaining.getOrNull(deletedIndex)
            ?: remaining.lastOrNull()
        return copy(items = remaining, selectedTrackId = nextSelected?.id)
    }
}
