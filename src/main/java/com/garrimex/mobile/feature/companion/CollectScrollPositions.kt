/*
 * Watches a lazy grid's first visible item index and its scroll offset, and reports each new
 * position as a Scrolled event. It suspends while collecting, so it runs until its coroutine is
 * cancelled.
 */
package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

suspend fun collectScrollPositions(grid: LazyGridState, onEvent: (LibraryEvent) -> Unit) {
    snapshotFlow {
        ScrollPosition(
            index = grid.firstVisibleItemIndex,
            offset = grid.firstVisibleItemScrollOffset,
        )
    }
        .distinctUntilChanged()
        .collect { position ->
            onEvent(LibraryEvent.Scrolled(position))
        }
}
