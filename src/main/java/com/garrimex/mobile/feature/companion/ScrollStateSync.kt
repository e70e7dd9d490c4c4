package com.garrimex.mobile.feature.companion

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

// Reports every change of the first visible item and its offset for the given route.
internal suspend fun syncScrollState(
    listState: LazyListState,
    onEvent: (CompanionEvent) -> Unit,
    routeKey: String,
) {
    // Emits the current pair at once, then only on change. Collect never returns, so cancel the
    // coroutine to stop.
    snapshotFlow { listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset }
        .collect(
            collector = ScrollChangedCollector(
                onEvent = onEvent,
                routeKey = routeKey,
            ),
        )
}
