/*
 * Watches the list's first visible item index and its scroll offset as a snapshot flow and passes
 * each changed pair to the callback through ReadyTermsScrollCollector, suspending until the
 * calling coroutine ends.
 */
package com.garrimex.mobile.feature.terms

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

private suspend fun readyTermsScrollObserver(
    listState: LazyListState,
    onScrollChanged: (Int, Int) -> Unit,
) {
    snapshotFlow<Pair<Int, Int>> {
        listState.firstVisibleItemIndex to listState.firstVisibleItemScrollOffset
    }.collect(ReadyTermsScrollCollector(onScrollChanged))
}
